/*
 * Checks how the festival app starts and reacts under Robolectric: the launch gate showing the
 * intro on a first start, refreshes that do not overlap, the foreground broadcast, deep-link
 * resolution, and push notifications with their tap intents. startStandIn makes sure the shared
 * API server is running and the URL properties are set before the tests use the app. setUp then
 * fetches the sandbox's Application, cast to FestivalApp, for each test. The tests act through the
 * app's public methods and observe it through Robolectric shadows of the application and the
 * notification manager.
 */
package com.briterio.festival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.briterio.base.CoreApp;
import com.briterio.feed.presentation.FeedActivity;
import com.briterio.login.view.IntroActivity;
import com.briterio.performers.view.ArtistDetailActivity;
import com.briterio.practical.view.PracticalActivity;

import co.selrania.android.pnssdk.PnsAbstractionLayer;
import co.selrania.android.pnssdk.PnsListener;
import co.selrania.android.pnssdk.PnsMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.management.ManagementFactory;


@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private FestivalApp app;

    @BeforeClass
    public static void startStandIn() {
        StandIns.api();
    }

    @Before
    public void setUp() {
        app = (FestivalApp) RuntimeEnvironment.getApplication();
    }

    @Test
    public void theFirstStartShowsTheIntroThroughTheLaunchGate() throws Exception {
        // The launcher intent must name FeedActivity. After the feed is set up and the app has
        // worked for about 2 s, IntroActivity has to be the next recorded start.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FeedActivity.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(FeedActivity.class, launcher).setup();
        StandIns.work();
        assertEquals(IntroActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSecondRefreshWaitsForTheFirst() throws Exception {
        // Each refresh runs on its own thread, the first called with false and the second with
        // true.
        Thread first = new Thread(() -> app.refresh(false));
        Thread second = new Thread(() -> app.refresh(true));
        synchronized (StandIns.api()) {
            // the stand-in answers nobody meanwhile: the first refresh waits for the edition
            first.start();
            // The 500 ms head start lets the first refresh get going before the second thread
            // starts.
            Thread.sleep(500);
            second.start();
            // Waits up to 2 s (40 × 50 ms) for the second thread to block, and stops waiting as
            // soon as it does.
            for (int i = 0; i < 40 && second.getState() != Thread.State.BLOCKED; i++) Thread.sleep(50);
            // getLockOwnerId names the thread holding the monitor that the second thread is
            // blocked on. It must be the first refresh's thread, not the test thread that holds
            // the server's monitor.
            assertEquals(first.getId(), ManagementFactory.getThreadMXBean().getThreadInfo(second.getId()).getLockOwnerId());
        }
        // The joins come after the synchronized block releases the server, so both refreshes can
        // finish.
        first.join();
        second.join();
    }

    @Test
    public void comingBackToTheForegroundIsAnnounced() {
        // setup brings the screen to resumed. pause and stop then send it to the background, and
        // start brings it back, which must broadcast ACTION_UI_ENTER_FOREGROUND.
        ActivityController<PracticalActivity> screen = Robolectric.buildActivity(PracticalActivity.class).setup();
        screen.pause().stop();
        screen.start();
        boolean announced = false;
        // Every broadcast sent so far is scanned, since the app also sends others, such as its
        // launch broadcasts.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            announced |= CoreApp.ACTION_UI_ENTER_FOREGROUND.equals(broadcast.getAction());
        }
        assertTrue(announced);
    }

    @Test
    public void deepLinksReachTheirModulesScreens() {
        // The builder comes from the app, so only the path is set here. "artist/101" must resolve
        // to ArtistDetailActivity with "101" as its performance id extra.
        Intent artist = app.getIntent(app, app.getUriBuilder().setPath("artist/101").build());
        assertEquals(ArtistDetailActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals("101", artist.getStringExtra(ArtistDetailActivity.EXTRA_PERFORMANCE_ID));
        assertEquals(PracticalActivity.class.getName(),
                app.getIntent(app, Uri.parse("briterio-festival://practical")).getComponent().getClassName());

        // An unknown link gives no intent, and open returns false for it. A known link makes open
        // return true and leaves a started activity to pop.
        assertNull(app.getIntent(app, Uri.parse("briterio-festival://nowhere")));
        assertFalse(app.open(app, Uri.parse("briterio-festival://nowhere")));
        assertTrue(app.open(app, Uri.parse("briterio-festival://credits")));
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPushShowsItsNotificationWhoseTapOpensItsLink() throws Exception {
        // Waits up to 5 s (100 × 50 ms) for the app's SNS platform endpoint, because the publish
        // below must reach exactly 1 device.
        for (int i = 0; i < 100 && app.getAmazonSnsManager().getPlatformEndpointArn() == null; i++) {
            Thread.sleep(50);
        }
        // two listeners that leave at their first message: each of them still gets it
        final java.util.List<PnsListener> called = new java.util.ArrayList<>();
        // Each listener removes itself while handling the message. called must still reach 2, so
        // both listeners have to be called.
        for (int i = 0; i < 2; i++) {
            PnsAbstractionLayer.getInstance().addPnsMessageListener(new PnsListener() {
                @Override public void onMessageReceived(PnsMessage message) {
                    called.add(this);
                    PnsAbstractionLayer.getInstance().removePnsMessageListener(this);
                }
                @Override public void onTokenChanged(String token) {
                }
            });
        }
        // The message carries the text and a context string holding an internal link, which the
        // tap intent is checked against below.
        assertEquals(1, AmazonSNSClient.publish(app.getSnsTopic(),
                "{\"message\": \"Doors open at noon\", \"context\": \"{\\\"uri\\\": \\\"briterio-festival://artist/101\\\", \\\"uri_type\\\": \\\"internal_link\\\"}\"}"));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first posted notification is checked.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Doors open at noon", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The intent saved in the PendingIntent is what a tap would start. It must open the artist
        // screen with id 101, taken from the link in the context.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ArtistDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("101", tap.getStringExtra(ArtistDetailActivity.EXTRA_PERFORMANCE_ID));
        assertEquals(2, called.size());
    }
}
