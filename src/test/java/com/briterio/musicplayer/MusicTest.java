/*
 * Robolectric tests for music playback through MusicPlayerService: the radio's playlist, the media
 * notification's pause, play and next actions, an artist page's player, and Spotify login with its
 * recommendation cards and festival playlist. Robolectric only records services that the app
 * starts. deliverCommands pops each recorded intent and hands it to one service instance, and
 * runService repeats that with real sleeps and main-looper time so that playback work and posted
 * UI updates catch up. setUp gives ShadowMediaPlayer a MediaInfo for the preview URL and clears
 * SpotifyClient's static instance. The service controller and startId belong to the test instance,
 * so they carry over between calls within one test.
 */
package com.briterio.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briterio.base.model.provider.DataProviders;
import com.briterio.cards.model.database.entity.Card;
import com.briterio.cards.model.provider.CardDataProvider;
import com.briterio.festival.FestivalApp;
import com.briterio.festival.StandIns;
import com.briterio.musicplayer.player.impl.PreviewMusicPlayerImpl;
import com.briterio.musicplayer.player.service.MusicPlayerCommands;
import com.briterio.musicplayer.player.service.MusicPlayerService;
import com.briterio.musicplayer.view.BasePlayerView;
import com.briterio.musicplayer.view.radio.MusicRadioActivity;
import com.briterio.performers.view.ArtistDetailActivity;
import com.briterio.profile.settings.SettingsActivity;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.spotify.model.SpotifyClient;
import com.briterio.spotify.model.playlists.SpotifyApiManager;
import com.briterio.spotify.view.settings.SpotifyLoginActivity;
import com.briterio.spotify.view.settings.SpotifyToggleLayout;
import com.spotify.sdk.android.authentication.LoginActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    private FestivalApp app;
    private ServiceController<MusicPlayerService> service;
    private int startId;

    @BeforeClass
    public static void startStandIn() {
        StandIns.api();
    }

    @Before
    public void setUp() throws Exception {
        app = (FestivalApp) RuntimeEnvironment.getApplication();
        app.refresh(true);
        // ShadowMediaPlayer needs a MediaInfo for each data source it plays; here 30000 is the
        // duration in ms and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StandIns.api().getUrl() + "/files/preview.wav"),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        // the Spotify client is one per process; each test has an app of its own
        Field client = SpotifyClient.class.getDeclaredField("sSpotifyClient");
        client.setAccessible(true);
        client.set(null, null);
    }

    /** Hands the service the commands the app sent it. */
    private void deliverCommands() {
        // The service is created lazily, once per test, so every command in a test reaches the
        // same instance and its state.
        if (service == null) service = Robolectric.buildService(MusicPlayerService.class).create();
        Intent command;
        // getNextStartedService pops one recorded intent per call, so the loop drains the queue
        // and stops on null.
        while ((command = shadowOf(app).getNextStartedService()) != null) {
            // ++startId gives each command a fresh start id, beginning at 1, as the system would.
            service.get().onStartCommand(command, 0, ++startId);
        }
    }

    /** Hands the service the commands the app sent it, and lets it work. */
    private void runService() throws InterruptedException {
        // There are 20 rounds of a 20 ms real sleep plus 300 ms of looper time, 6 s of looper time
        // in all. The sleep lets other threads progress, the idle runs what they posted, and
        // commands sent meanwhile are delivered in the next round.
        for (int i = 0; i < 20; i++) {
            deliverCommands();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    private Notification mediaNotification() {
        // The test expects the media notification under id 1.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private void tap(Notification notification, String action) {
        // Actions are matched by title text, so callers pass the localized label from the app's
        // strings.
        for (Notification.Action a : notification.actions) {
            if (a.title.toString().equals(action)) {
                // The PendingIntent is not sent; its saved intent is started as a service, which
                // queues it for deliverCommands.
                app.startService(shadowOf(a.actionIntent).getSavedIntent());
                return;
            }
        }
        throw new AssertionError("no " + action + " action");
    }

    private static String title(BasePlayerView player) {
        return ((TextView) player.findViewById(R.id.txt_title)).getText().toString();
    }

    private static boolean playing(BasePlayerView player) {
        // Playing is read from the UI: the pause button is visible only while a track plays.
        return player.findViewById(R.id.btn_pause).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theRadioPlaysThePlaylistAndTheNotificationPausesPlaysAndSkips() throws Exception {
        MusicRadioActivity radio = Robolectric.buildActivity(MusicRadioActivity.class,
                app.getIntent(app, app.getUriBuilder().setPath("radio").build())).setup().get();
        runService();
        ViewGroup playlist = radio.findViewById(R.id.playlist);
        // The radio's playlist has three rows once the service has run.
        assertEquals(3, playlist.getChildCount());
        BasePlayerView player = radio.findViewById(R.id.player);

        player.findViewById(R.id.btn_play).performClick();
        runService();
        assertTrue(playing(player));
        assertEquals("The Lanterns Song", title(player));
        tap(mediaNotification(), app.getString(R.string.spotify_player_pause));
        runService();
        assertFalse(playing(player));
        tap(mediaNotification(), app.getString(R.string.spotify_player_play));
        runService();
        assertTrue(playing(player));
        assertEquals("The Lanterns Song", title(player));
        tap(mediaNotification(), app.getString(R.string.spotify_player_next));
        runService();
        // Next moves from the first track to the second.
        assertEquals("Marble Coast Song", title(player));

        // paused, another track picked plays from its start, not where the paused one was
        tap(mediaNotification(), app.getString(R.string.spotify_player_pause));
        runService();
        // Child 2 is the third row of the playlist.
        playlist.getChildAt(2).performClick();
        // Only one delivery and idle are done here, not runService, so the position is read before
        // the new track has played for long.
        deliverCommands();
        shadowOf(Looper.getMainLooper()).idle();
        // The MediaPlayer is reached by reflection through the service's player, since the UI does
        // not show the playback position.
        Field impl = MusicPlayerService.class.getDeclaredField("mMusicPlayer");
        impl.setAccessible(true);
        Field media = PreviewMusicPlayerImpl.class.getDeclaredField("mPlayer");
        media.setAccessible(true);
        // A position under 1000 ms means the picked track started near 0 and not at the paused
        // track's position.
        assertTrue(((MediaPlayer) media.get(impl.get(service.get()))).getCurrentPosition() < 1000);

        // stopped, the service no longer says it plays
        MusicPlayerCommands.stop(app);
        runService();
        // broadcastState makes the service report its state, and the player view updates from that
        // report.
        MusicPlayerCommands.broadcastState(app);
        runService();
        assertFalse(playing(player));
    }

    @Test
    public void theArtistPagePlaysThatArtistsTracks() throws Exception {
        Intent intent = app.getIntent(app, app.getUriBuilder().setPath("artist/104").build());
        ArtistDetailActivity detail = Robolectric.buildActivity(ArtistDetailActivity.class, intent).setup().get();
        runService();
        // The artist page's player is the first child of music_container.
        BasePlayerView player = (BasePlayerView) ((ViewGroup) detail.findViewById(com.briterio.performers.R.id.music_container)).getChildAt(0);
        assertEquals("Echo Parade Song", title(player));
        player.findViewById(R.id.btn_play).performClick();
        runService();
        assertTrue(playing(player));
    }

    @Test
    public void theSpotifySwitchLogsInAndTheFollowedArtistsBecomeCards() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ViewGroup services = settings.findViewById(com.briterio.profile.R.id.services_container);
        SwitchCompat toggle = null;
        // If no SpotifyToggleLayout is found, toggle stays null and setChecked throws
        // NullPointerException.
        for (int i = 0; i < services.getChildCount(); i++) {
            if (services.getChildAt(i) instanceof SpotifyToggleLayout) toggle = services.getChildAt(i).findViewById(com.briterio.spotify.R.id.btnToggle);
        }
        toggle.setChecked(true);
        Intent login = shadowOf(settings).getNextStartedActivity();
        SpotifyLoginActivity spotify = Robolectric.buildActivity(SpotifyLoginActivity.class, login).setup().get();
        // SpotifyLoginActivity starts the Spotify SDK's LoginActivity for a result. Robolectric
        // does not pass results between activities, so the test builds that activity and hands its
        // result code and intent back by hand.
        Intent signIn = shadowOf(spotify).getNextStartedActivityForResult().intent;
        Activity signedIn = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
        shadowOf(spotify).receiveResult(signIn, shadowOf(signedIn).getResultCode(), shadowOf(signedIn).getResultIntent());
        // StandIns.work() lets the authentication and the card sync finish before they are
        // checked.
        StandIns.work();
        assertTrue(SpotifyClient.from(app).getAuthenticator().isAuthenticated());

        int recommended = 0;
        for (Card card : DataProviders.from(app).get(CardDataProvider.class).getAll()) {
            if (card.card_type == Card.TYPE_ARTISTRECOMMENDATION && "spotify_recommended".equals(card.tag)) recommended++;
        }
        // Two recommendation cards tagged spotify_recommended must come from the login.
        assertEquals(2, recommended);

        // the festival playlist: the favourite artists' tracks
        DataProviders.from(app).get(FavoritesDataProvider.class).setFavorited(4, true);
        // No StandIns.work() runs before the API data is checked, so the playlist must be complete
        // when createFestivalPlaylist returns true.
        assertTrue(DataProviders.from(app).get(SpotifyApiManager.class).createFestivalPlaylist());
        assertTrue(StandIns.api().getData().getAsJsonArray("spotify_playlists").toString().contains("spotify:track:track-4"));

        toggle.setChecked(false);
        // Unchecking the switch drops the authentication at once.
        assertFalse(SpotifyClient.from(app).getAuthenticator().isAuthenticated());
    }
}
