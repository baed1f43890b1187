/*
 * Runs short-lived work for reminder alarms: each start first posts a minimal foreground
 * notification, then dispatches on the "type" extra to dismiss, snooze or show a reminder. Dismiss
 * and snooze cancel the notification whose id equals the reminder id. Snooze also hands the stored
 * reminder back to the reminder data provider for scheduling. Any other type looks up the reminder
 * and its performance, loads the artist's lineup image on a background task, and passes all three
 * to the app's notification manager. Each handler calls stopSelf on every path that returns
 * normally, so the service ends once the command has been handled.
 */
package com.briterio.performers.model.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService

import com.briterio.base.CoreApp
import com.briterio.base.R
import com.briterio.base.model.provider.DataProviders
import com.briterio.performers.model.provider.ArtistDataProvider
import com.briterio.performers.model.provider.ReminderDataProvider
import com.squareup.picasso.Picasso

class ReminderService : Service() {

    /**
     * Shared by createNotificationChannel and the foreground builder; on API 26 and later the
     * channel must exist under this id before startForeground posts to it.
     */
    private val channelID = "CROWDCONNECTED_CHANNEL"
    val NOTIFICATION_ID = 235

    /**
     * The channel is created before startForeground so that the foreground notification has a
     * channel to post to.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        createNotificationChannel()
        startForeground(NOTIFICATION_ID, NotificationCompat.Builder(this, channelID)
                .apply {
                    setContentTitle(getString(R.string.notification_crowdconnected_title))
                    setSmallIcon(R.drawable.ico_stat_notify)
                }.build())

        // A missing "type" extra gives null and falls to the else branch, so any intent without a
        // type is handled as an alarm.
        when (intent.getStringExtra("type")) {
            "dismiss" -> onReceivedDismiss(this, intent)
            "snooze" -> onReceivedSnooze(this, intent)
            else -> onReceivedNotification(this, intent)
        }

        // If the process is killed, the system does not restart the service until a new intent
        // arrives.
        return Service.START_NOT_STICKY
    }

    /**
     * A missing "reminder_id" extra gives -1, and that value is still passed to cancel.
     */
    private fun onReceivedDismiss(context: Context, i: Intent) {
        val reminderId = i.getIntExtra("reminder_id", -1)
        ServiceProvider.get(LoggingService::class.java).log(this@ReminderService, "Received dismiss for reminder $reminderId")
        NotificationManagerCompat.from(context).cancel(reminderId)
        stopSelf()
    }

    private fun onReceivedSnooze(context: Context, i: Intent) {
        // The reminder id is read the same way as in dismiss, and its notification is cancelled
        // before any lookup.
        val reminderId = i.getIntExtra("reminder_id", -1)
        ServiceProvider.get(LoggingService::class.java).log(this@ReminderService, "Received snooze for reminder $reminderId")

        NotificationManagerCompat.from(context).cancel(reminderId)

        // The reminder is rescheduled only if it still exists. The service stops either way.
        DataProviders.from(context).get(ReminderDataProvider::class.java)!!
                .find(reminderId)?.let { reminder ->
                    DataProviders.from(context).get(ReminderDataProvider::class.java)!!
                            .scheduleReminder(context, reminder, true)
                    stopSelf()
                } ?: stopSelf()
    }

    private fun onReceivedNotification(context: Context, i: Intent) {
        // A value of -1 means the extra was missing, which is checked just below.
        val reminderId = i.getIntExtra("reminder_id", -1)
        ServiceProvider.get(LoggingService::class.java).log(this@ReminderService, "Alarm received for reminder $reminderId")
        // Skip it if the id does not exist; the service stops, as it does when the reminder or
        // its performance is gone.
        if (reminderId == -1) { stopSelf(); return }

        // If the reminder is not found or has no performance, nothing is shown and the service
        // stops.
        DataProviders.from(context).get(ReminderDataProvider::class.java)!!
                .find(reminderId)?.let { reminder ->

                    // Get the performance for this reminder
                    ServiceProvider.get(LoggingService::class.java).log(this@ReminderService,"Alarm received for performance ${reminder.performance_id}")

                    // The performance is looked up by the reminder's performance_id converted to a
                    // string.
                    DataProviders.from(context).get(ArtistDataProvider::class.java)!!
                            .findPerformance(reminder.performance_id.toString())?.let { performance ->

                                // Additional logging
                                ServiceProvider.get(LoggingService::class.java).log(this@ReminderService,"Alarm received for performance at ${performance.start_time!!}")

                                // Get image
                                object: AsyncTask<Void, Void, Bitmap?>() {
                                    // Picasso's synchronous get() must not run on the main thread,
                                    // so the load runs here; any exception, including a null
                                    // lineup_image, becomes a null bitmap.
                                    override fun doInBackground(vararg params: Void?): Bitmap? {
                                        return try {
                                            Picasso.with(context)
                                                    .load(performance.artist.get().lineup_image!!.getUrl(-1))
                                                    .error(R.drawable.img_thumbs_artist_bigger)
                                                    .priority(Picasso.Priority.HIGH)
                                                    .get()
                                        } catch (e: Exception) { null }
                                    }

                                    // This runs on the main thread; a null result still produces
                                    // the reminder notification, just without the image.
                                    override fun onPostExecute(result: Bitmap?) {
                                        CoreApp.from(context).notificationManager.showReminder(reminder, performance, result)

                                        // Complete
                                        this@ReminderService.stopSelf()
                                    }
                                }.execute()
                            } ?: stopSelf()
                } ?: stopSelf()
    }

    /**
     * Binding is not supported, so the service can only be used through start commands.
     */
    override fun onBind(intent: Intent?): Nothing? {
        return null
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from Android O, so earlier versions skip this step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created once; later starts find it and leave it unchanged.
        if(notificationManager.getNotificationChannel(channelID) == null) {
            // IMPORTANCE_MIN keeps the foreground notification as unobtrusive as possible.
            notificationManager.createNotificationChannel(
                    NotificationChannel(channelID,
                            getString(R.string.notification_channel_crowdconnected_title),
                            NotificationManager.IMPORTANCE_MIN))
        }
    }
}
