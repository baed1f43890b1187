/*
 * Keeps stored reminder rows and their system alarms in step with the user's favorite
 * performances. Each saved reminder is paired with an AlarmManager alarm that starts
 * ReminderService a fixed lead time before the performance begins. Removal always cancels the
 * alarms before it deletes the rows. syncRemindersWithData rebuilds everything from favorites,
 * while createReminders and removeReminders work on one artist at a time. onCreate must run first
 * because it sets the repository the other methods use.
 */
package com.briterio.performers.model.provider

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils

import co.selrania.android.orm.type.ISO8601Date
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService

import com.briterio.base.CoreApp
import com.briterio.base.model.provider.DBDataProvider
import com.briterio.base.model.provider.DataProviders
import com.briterio.performers.model.database.entity.Artist
import com.briterio.performers.model.database.entity.Reminder
import com.briterio.performers.model.database.repository.ReminderRepository
import com.briterio.performers.model.service.ReminderService

import java.util.LinkedHashMap

/**
 * Data provider for reminders.
 */
class ReminderDataProvider : DBDataProvider() {

    /**
     * Null until onCreate runs, so calls that use it with !! before then throw.
     */
    private var reminderRepo: ReminderRepository? = null

    override fun onCreate(context: Context) {
        super.onCreate(context)

        // Create repo.
        reminderRepo = database.getRepository(Reminder::class.java) as ReminderRepository
    }

    /**
     * Find one reminder.
     */
    fun find(reminderId: Int): Reminder? {
        return reminderRepo!!.findById(reminderId.toString())
    }

    /**
     * Cancels every stored alarm before wiping the table, because deleting rows alone would leave
     * their alarms registered with AlarmManager.
     */
    fun syncRemindersWithData() {

        // Delete all current reminders.
        val reminders = reminderRepo?.findAll()
        if (reminders == null || reminders.size == 0) {
        }
        else {
            for (reminder in reminders) {
                unscheduleReminder(context, reminder)
            }
        }

        reminderRepo?.deleteAll()

        // Create from favorites.
        val favoritePerformances = DataProviders.from(context).get(FavoritesDataProvider::class.java).favoritePerformances
        // Keyed by artist_id, so an artist with several favorite performances gets its reminders
        // built only once; insertion order is kept.
        val favArtists = LinkedHashMap<String, Artist>()

        for (fav in favoritePerformances!!) {
            if (fav.artist_id != null) {
                favArtists.put(fav.artist_id, fav.artist.get())
            }
        }

        favoritePerformances.close()

        // Set new reminders.
        for (entry in favArtists.entries) {
            createReminders(entry.value)
        }

    }

    /**
     * Throws NullPointerException when no artist has this id.
     */
    fun createReminders(artistId: Int) {
        val artistDataProvider = DataProviders.from(context).get(ArtistDataProvider::class.java)
        val artist = artistDataProvider.find(artistId.toString())

        createReminders(artist!!)
    }

    /**
     * Create reminders for all performances, if needed.
     */
    fun createReminders(artist: Artist) {

        // Delete first.
        this.removeReminders(artist)

        // Loop through performances.
        var reminder: Reminder? = null

        val performances = artist.performances

        if (performances == null || performances.size == 0) {
        }
        else {
            for (i in 0..performances.size - 1) {
                val performance = performances.get(i)

                // A null performance is skipped, and so is one whose start and end strings match;
                // TextUtils.equals treats two nulls as equal, so a performance with neither time
                // set is skipped too.
                if (performance == null) {
                }

                else if (TextUtils.equals(performance.start_time, performance.end_time)) {
                }

                else {
                    // A null start_time or a parse failure is swallowed here, so that performance
                    // gets no reminder and the loop goes on.
                    try {
                        reminder = Reminder()
                        reminder.artist_id = artist.id
                        reminder.performance_id = performance.id
                        reminder.target_timestamp =
                                ISO8601Date.ISO8601.toCalendar(performance.start_time!!).getTimeInMillis()

                        // Only add if still needed.
                        if (reminder.target_timestamp > System.currentTimeMillis()) {
                            reminderRepo?.add(reminder)

                            // Passing false means a start less than REMIND_ME_BEFORE away stores
                            // the row but schedules no alarm.
                            scheduleReminder(context, reminder, false)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }

    }

    /**
     * Throws NullPointerException when no artist has this id.
     */
    fun removeReminders(artistId: Int) {
        val artistDataProvider = DataProviders.from(context).get(ArtistDataProvider::class.java)
        val artist = artistDataProvider.find(artistId.toString())

        removeReminders(artist!!)
    }

    /**
     * Remove all reminders for the given artist.
     */
    fun removeReminders(artist: Artist) {

        // Lookup and delete use the same map, so the reminders whose alarms are cancelled are
        // exactly the rows deleted.
        var params = HashMap<String, String>()
        params.put("artist_id", artist.getId())

        val reminders = reminderRepo!!.findBy(params)

        if (reminders == null || reminders.size == 0) {
        }
        else {
            for (reminder in reminders) {
                unscheduleReminder(context, reminder)
            }
        }

        reminderRepo?.deleteBy(params)
    }

    /**
     * With snoozed true, a reminder time that has already passed is pushed forward instead of
     * being dropped.
     */
    fun scheduleReminder(context: Context, reminder: Reminder, snoozed: Boolean) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        scheduleReminder(context, alarmManager, reminder, snoozed)
    }

    private fun scheduleReminder(context: Context, alarmManager: AlarmManager, reminder: Reminder, snoozed: Boolean) {

        // Create intent.
        val pendingIntent = getPendingIntent(context, reminder)
        // Example: a start of 20:00 gives an alarm at 19:45.
        var timestamp = reminder.target_timestamp - REMIND_ME_BEFORE

        // Not snoozed, now 19:50: logs and returns with no alarm. Snoozed, now 19:52: 19:45
        // becomes 19:50, then 19:55, which is scheduled.
        while (timestamp < System.currentTimeMillis()) {
            if (snoozed) {
                timestamp += (5 * 60 * 1000)
            } else {
                ServiceProvider.get(LoggingService::class.java).log(this, "PendingIntent too late with id " + reminder.id)

                return
            }
        }

        ServiceProvider.get(LoggingService::class.java).log(this, "Schedule reminder with id " + reminder.id)

        // setAlarmClock gets a show intent built from the reminder's performance_id. On KitKat,
        // setExact is needed because plain set became inexact from that API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(timestamp, getArtistDetailPendingIntent(context, reminder.performance_id)), pendingIntent)
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent)
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent)
        }

        ServiceProvider.get(LoggingService::class.java).log(this, "Notification set at $timestamp")
    }

    private fun unscheduleReminder(context: Context, alarmManager: AlarmManager, reminder: Reminder) {

        // Get intent.
        val pendingIntent = getPendingIntent(context, reminder)

        // Cancel pending intent.
        ServiceProvider.get(LoggingService::class.java).log(this, "Cancel reminder with id " + reminder.id)

        // Cancelling matches on an equivalent PendingIntent, meaning the same component and data
        // URI; extras are ignored, so rebuilding it from the reminder finds the alarm.
        alarmManager.cancel(pendingIntent)
    }

    private fun unscheduleReminder(context: Context, reminder: Reminder) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        unscheduleReminder(context, alarmManager, reminder)
    }

    /**
     * Every alarm uses request code 0, so alarms are told apart only by the data URI, which
     * contains performance_id. FLAG_UPDATE_CURRENT means a newer reminder for the same performance
     * replaces the reminder_id extra.
     */
    private fun getPendingIntent(context: Context, reminder: Reminder): PendingIntent {
        val intent = Intent(context, ReminderService::class.java)

        val app = CoreApp.from(context)

        intent.setData(app.uriBuilder.setPath("artist/" + reminder.performance_id).setParam("tracking", "reminder").build())
        intent.putExtra("reminder_id", reminder.id)

        ServiceProvider.get(LoggingService::class.java).log(this, "PendingIntent created with id " + reminder.id)

        // From API 26 the service is started as a foreground service, because background service
        // starts are restricted there.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        } else {
            PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

    }

    /**
     * Request code 1 with FLAG_UPDATE_CURRENT: all detail intents share one request code and
     * differ only by path. The app is looked up from this.context, but the parameter context
     * builds the intent.
     */
    private fun getArtistDetailPendingIntent(context: Context, artistId: Int): PendingIntent {
        val app = CoreApp.from(this.context)

        return PendingIntent.getActivity(context, 1, app.getIntent(context, app.uriBuilder.setPath("artist/" + artistId).build()), PendingIntent.FLAG_UPDATE_CURRENT)
    }


    companion object {
        /**
         * 15 minutes in milliseconds (900000), an Int that is widened when it is subtracted from
         * the Long target_timestamp.
         */
        const val REMIND_ME_BEFORE = 15 * 60 * 1000
    }

}
