/*
 * Robolectric tests for storing artists, for favourites and for performance reminders. Before each
 * test, the editions and then the artists are synced from the API that StandIns.api() provides.
 * Favouriting through FavoriteButton stores a Reminder row and schedules an alarm 15 minutes
 * before the performance. reminders() reads that table straight from the database file,
 * fireReminder replays the alarm's intent into ReminderService and waits for the notification, and
 * reminderId() takes the first row's id, which the tests use as the notification id.
 */
package com.briterio.performers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import co.selrania.android.orm.type.ISO8601Date;

import com.briterio.base.model.provider.DataProviders;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.festival.StandIns;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.performers.model.service.ReminderService;
import com.briterio.performers.view.ArtistDetailActivity;
import com.briterio.performers.view.FavoriteButton;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PerformersTest {

    private Application app;

    @BeforeClass
    public static void startStandIn() {
        StandIns.api();
    }

    @Before
    public void sync() {
        app = RuntimeEnvironment.getApplication();
        // Editions are synced before artists, so the artists' performances can be read back with
        // their stage and day.
        DataProviders.from(app).get(EditionDataProvider.class).sync();
        DataProviders.from(app).get(ArtistDataProvider.class).sync();
    }

    @Test
    public void syncStoresTheArtistsWithTheirPerformancesAndStages() {
        ArtistDataProvider artists = DataProviders.from(app).get(ArtistDataProvider.class);
        // Six artists are stored after the sync.
        assertEquals(6, artists.getAll().size());
        // find takes the id as a string.
        Artist artist = artists.find("1");
        assertEquals("The Lanterns", artist.name);
        assertEquals("The Lanterns Song", artist.tracks.get(0).title);
        // read back from the database, with its performance, stage and day
        assertEquals(1, artist.performances.size());
        assertEquals("Main Stage", artist.performances.get(0).stage.get().name);
        assertEquals("Friday", artist.performances.get(0).editionDate.get().name);
        // getLineup(1, 1) gives one entry.
        assertEquals(1, artists.getLineup(1, 1).size());

        // a day's favourites: none yet is an empty list, then the favourite's performance
        int day = artist.performances.get(0).edition_day_id;
        // With no favourite yet, the favourites-only list for the day is empty, not null.
        assertEquals(0, artists.getByDay(day, true).size());
        DataProviders.from(app).get(FavoritesDataProvider.class).setFavorited(1, true);
        assertEquals(1, artists.getByDay(day, true).size());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The stored reminders' "id/performance_id/target_timestamp". */
    private List<String> reminders() {
        List<String> out = new ArrayList<>();
        // Raw SQL on briterio.db bypasses the providers, so the test sees exactly what was stored;
        // try-with-resources closes the cursor.
        try (Cursor c = app.openOrCreateDatabase("briterio.db", 0, null).rawQuery("SELECT * FROM Reminder", null)) {
            while (c.moveToNext()) {
                // Each row becomes "id/performance_id/target_timestamp", and callers split it on
                // "/".
                out.add(c.getInt(c.getColumnIndex("_id")) + "/" + c.getInt(c.getColumnIndex("performance_id"))
                        + "/" + c.getLong(c.getColumnIndex("target_timestamp")));
            }
        }
        return out;
    }

    @Test
    public void theHeartFavouritesAndRemindsFifteenMinutesBeforeEachPerformance() throws Exception {
        // The button is built with the application context and bound to artist 1; each click
        // toggles the favourite.
        FavoriteButton heart = new FavoriteButton(app);
        heart.bind(1);
        heart.performClick();

        assertTrue(DataProviders.from(app).get(FavoritesDataProvider.class).isFavorited(1));
        List<String> reminders = reminders();
        assertEquals(1, reminders.size());
        String[] reminder = reminders.get(0).split("/");
        // Field 1 of the split row is the performance id.
        assertEquals("101", reminder[1]);
        // The stored target is the performance start itself, and parsing it with its +02:00 offset
        // makes the check hold in any device time zone.
        long start = ISO8601Date.ISO8601.toCalendar("2027-07-02T21:00:00+02:00").getTimeInMillis();
        assertEquals(start, Long.parseLong(reminder[2]));
        // The alarm is set 15 × 60 × 1000 = 900000 ms before that start.
        assertEquals(start - 15 * 60 * 1000, alarms().getNextScheduledAlarm().getTriggerAtMs());

        // unfavouriting cancels it
        heart.performClick();
        // The second click unfavourites: the row is deleted and no alarm stays scheduled.
        assertTrue(reminders().isEmpty());
        assertNull(alarms().getNextScheduledAlarm());
    }

    /** Favourites artist 1 and fires its reminder's alarm; the alarm is used up. */
    private Notification fireReminder() throws InterruptedException {
        FavoriteButton heart = new FavoriteButton(app);
        heart.bind(1);
        // favorite(true) sets the state instead of toggling it, so calling fireReminder twice
        // still leaves artist 1 favourited.
        heart.favorite(true);
        // The alarm is cancelled before its intent is replayed, so later checks of the next
        // scheduled alarm see only newly set ones.
        PendingIntent alarm = alarms().getNextScheduledAlarm().operation;
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
        // The saved intent is delivered to a fresh service with start id 1, as a fired alarm would
        // deliver it.
        Robolectric.buildService(ReminderService.class, shadowOf(alarm).getSavedIntent()).create().startCommand(0, 1);
        // Polls up to 100 times, 50 ms apart (about 5 s), idling the looper each time; if no
        // notification appears, null is returned.
        for (int i = 0; i < 100 && shadowOf(notifications()).getNotification(reminderId()) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(notifications()).getNotification(reminderId());
    }

    private int reminderId() {
        // Reads the first stored row; with no reminders left, get(0) throws
        // IndexOutOfBoundsException.
        return Integer.parseInt(reminders().get(0).split("/")[0]);
    }

    @Test
    public void theAlarmShowsTheReminderThatOpensTheArtist() throws Exception {
        Notification notification = fireReminder();
        // The text names the artist, the 15-minute lead and the stage.
        assertEquals("The Lanterns starts in 15 minutes on Main Stage",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The notification's content intent is replayed into ArtistDetailActivity to check that it
        // opens artist 1.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        ArtistDetailActivity detail = Robolectric.buildActivity(ArtistDetailActivity.class, open).setup().get();
        assertEquals("The Lanterns", ((TextView) detail.findViewById(R.id.txt_toolbar_title)).getText().toString());
    }

    @Test
    public void snoozeSchedulesTheReminderAgainAndDismissRemovesIt() throws Exception {
        Notification notification = fireReminder();
        // The tests use actions[0] as snooze and actions[1] as dismiss.
        Robolectric.buildService(ReminderService.class, shadowOf(notification.actions[0].actionIntent).getSavedIntent())
                .create().startCommand(0, 2);
        assertNull(shadowOf(notifications()).getNotification(reminderId()));
        // Snooze clears the notification and schedules a new alarm.
        assertNotNull(alarms().getNextScheduledAlarm());

        notification = fireReminder();
        // The snooze intent is kept so that it can be sent after the reminder is gone.
        Intent snooze = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        Robolectric.buildService(ReminderService.class, shadowOf(notification.actions[1].actionIntent).getSavedIntent())
                .create().startCommand(0, 3);
        assertNull(shadowOf(notifications()).getNotification(reminderId()));
        // Dismiss clears the notification and leaves no alarm.
        assertNull(alarms().getNextScheduledAlarm());

        // a snooze or an alarm for a reminder that is gone ends the service
        FavoriteButton heart = new FavoriteButton(app);
        heart.bind(1);
        heart.favorite(false);
        // Unfavouriting deletes the reminder row that the kept intents refer to.
        assertTrue(reminders().isEmpty());
        // isStoppedBySelf shows that the service called stopSelf when it found no reminder.
        assertTrue(shadowOf(Robolectric.buildService(ReminderService.class, snooze).create().startCommand(0, 4).get()).isStoppedBySelf());
        Intent alarm = new Intent(snooze);
        // Without the type extra, the snooze intent is handled as a plain alarm, the second path
        // checked.
        alarm.removeExtra("type");
        assertTrue(shadowOf(Robolectric.buildService(ReminderService.class, alarm).create().startCommand(0, 5).get()).isStoppedBySelf());
    }
}
