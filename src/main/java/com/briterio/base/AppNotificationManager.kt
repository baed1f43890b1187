/*
 * Builds and posts the app's notifications: pushed messages and performance reminders. On Android
 * O and later, construction registers the push, reminders and media channels that the builders
 * name by id. A push's optional JSON deep link is turned into the intent opened on tap, and
 * launching the app is the fallback. A reminder opens the performance's detail screen and carries
 * snooze and dismiss actions sent to ReminderService with the reminder id.
 */
package com.briterio.base

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.text.TextUtils

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService

import com.briterio.base.analytics.Analytics
import com.briterio.performers.model.database.entity.Performance
import com.briterio.performers.model.database.entity.Reminder
import com.briterio.performers.model.service.ReminderService

import org.json.JSONObject

import java.util.Date

class AppNotificationManager(private val ctx: Context) {

    /**
     * On O and later, a notification posted to a channel id that does not exist is not shown, so
     * the channels are registered as soon as an instance is made.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels()
        }
    }

    /**
     * Returns without posting when text is null or empty. Malformed deep-link JSON or a missing
     * key makes JSONObject throw, and then nothing is posted.
     */
    fun showPushNotification(text: String?, rawDeeplink: String?) {
        if (text.isNullOrEmpty()) return
        val title = ctx.getString(R.string.app_name)

        Analytics.getAnalytics().trackPushNotificationOpened(text)

        // With no deep link, a tap simply launches the app's launcher activity.
        val pendingIntent = if (rawDeeplink.isNullOrEmpty() || TextUtils.isEmpty(rawDeeplink)) {
            PendingIntent.getActivity(
                    ctx,
                    0,
                    ctx.packageManager.getLaunchIntentForPackage(ctx.packageName),
                    PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else {
            var intent: Intent? = null

            // The deep link must hold uri and uri_type; the android_app_* keys are read only for
            // external_app.
            val action = JSONObject(rawDeeplink)
            val uri = action.getString("uri")
            val linkType = action.getString("uri_type")

            // An unknown uri_type leaves intent null, so the fallback below launches the app.
            when (linkType) {
                "internal_link" -> {
                    // The text "null" counts as missing, because org.json's getString returns a
                    // JSON null as that literal string.
                    if (!TextUtils.isEmpty(uri) && !TextUtils.equals(uri, "null"))
                        // If CoreApp yields null here, the fallback below launches the app.
                        intent = CoreApp.from(ctx).getIntent(ctx, Uri.parse(uri))
                }
                "link" -> {
                    if (!TextUtils.isEmpty(uri) && !TextUtils.equals(uri, "null")) {
                        intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(uri)
                    }
                }
                "external_app" -> {
                    // Both keys are read with getString, so either one missing throws even if the
                    // other would suffice.
                    val appId = action.getString("android_app_id")
                    val appUri = action.getString("android_app_uri")

                    when {
                        !TextUtils.isEmpty(appId) -> {
                            intent = ctx.packageManager.getLaunchIntentForPackage(appId)
                            when {
                                intent == null -> {
                                    intent = Intent(Intent.ACTION_VIEW)
                                    intent.data = Uri.parse("market://details?id=$appId")
                                }
                                !TextUtils.isEmpty(appUri) && !TextUtils.equals(appUri, "null") -> {
                                    intent = Intent(Intent.ACTION_VIEW)
                                    intent.data = Uri.parse(appUri)
                                }
                            }
                        }
                        !TextUtils.isEmpty(uri) && !TextUtils.equals(uri, "null") -> {
                            intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(uri)
                        }
                    }
                }
            }
            PendingIntent.getActivity(
                    ctx,
                    0,
                    intent ?: ctx.packageManager.getLaunchIntentForPackage(ctx.packageName),
                    PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        // One brand colour tints both the icon and the LED; the !! throws if resources is null.
        val colorPrimaryApp = ctx.resources?.getColor(R.color.main_brand_color)!!

        // "push" must match the channel id registered in createNotificationChannels.
        val builder = NotificationCompat.Builder(ctx, "push")
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setSmallIcon(R.drawable.ico_stat_notify)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.resources, R.mipmap.ic_launcher))
                .setColor(colorPrimaryApp)
                .setLights(colorPrimaryApp, 500, 1500)
                .setStyle(
                        NotificationCompat.BigTextStyle()
                                .bigText(text)
                                .setBigContentTitle(title)
                )
                .setGroup("notifications")

        pendingIntent?.let {
            builder.setContentIntent(it)
        }

        // ID
        val today = Date()
        // The id is the last five digits of the current epoch milliseconds, so it lies in 0–99999;
        // a time ending in …812345 gives 12345. Pushes posted exactly a multiple of 100 seconds
        // apart share an id, and the later one replaces the earlier.
        var notificationId: String = today.time.toString()
        notificationId = notificationId.substring(notificationId.length - 5)
        val id = Integer.valueOf(notificationId)

        // Post Notification
        with(NotificationManagerCompat.from(ctx)) {
            val notification = builder.build()
            // Auto-cancel removes the notification once it is tapped.
            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
            notify(id, notification)
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannels() {
        // NotificationChannel exists only from O on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Registers three channels: push and reminders at high importance with vibration, with
        // reminders also asking to bypass Do Not Disturb, and media at low importance without
        // vibration.
        arrayOf(
                NotificationChannel(
                        "push",
                        ctx.getString(R.string.notification_channel_pushes_title),
                        NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    enableVibration(true)
                },
                NotificationChannel(
                        "reminders",
                        ctx.getString(R.string.notification_channel_reminders_title),
                        NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    enableVibration(true)
                    setBypassDnd(true)
                },
                NotificationChannel(
                        "media",
                        ctx.getString(R.string.notification_channel_media_title),
                        NotificationManager.IMPORTANCE_LOW
                ).apply {
                    enableVibration(false)
                }
        )
                .filterNotNull()
                .let { notificationManager.createNotificationChannels(it) }
    }

    /**
     * Posts under reminder.id, so showing the same reminder again replaces its notification. A
     * null largeIcon falls back to the launcher icon.
     */
    fun showReminder(reminder: Reminder, performance: Performance, largeIcon: Bitmap?) {
        ServiceProvider.get(LoggingService::class.java)
                .log(this, "Building notification for performance ${performance.id} with reminder ${reminder.id}")
        val detailIntent = CoreApp.from(ctx).getIntent(
                ctx,
                CoreApp.from(ctx).uriBuilder
                        .setPath("artist/${performance.id}")
                        .setParam("tracking", "notification")
                        .build()
        )

        // Request codes 10·id, 10·id+1 and 10·id+2 keep one performance's detail, snooze and
        // dismiss intents apart and separate from other performances: performance 7 uses 70, 71
        // and 72. Snooze and dismiss differ only in extras, which PendingIntent matching ignores,
        // so they need distinct codes, or FLAG_UPDATE_CURRENT would merge them into one.
        val detailPendingIntent = PendingIntent.getActivity(ctx, 10 * performance.id, detailIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val snoozeIntent = Intent()
        snoozeIntent.setClass(ctx, ReminderService::class.java)
        snoozeIntent.putExtra("type", "snooze")
        snoozeIntent.putExtra("reminder_id", reminder.id)
        val snoozePendingIntent = PendingIntent.getService(ctx, 10 * performance.id + 1, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val dismissIntent = Intent()
        dismissIntent.setClass(ctx, ReminderService::class.java)
        dismissIntent.putExtra("type", "dismiss")
        dismissIntent.putExtra("reminder_id", reminder.id)
        val dismissPendingIntent = PendingIntent.getService(ctx, 10 * performance.id + 2, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        // Build the Notification
        val title = ctx.getString(R.string.app_name)
        // If the artist or stage is unset, its null name is passed into the format string as is.
        val text = ctx.getString(R.string.reminder_message_stage_android, performance.artist.get()?.name, performance.stage.get()?.name)

        val icon = largeIcon ?: BitmapFactory.decodeResource(ctx.resources, R.mipmap.ic_launcher)
        val colorPrimaryApp = ctx.resources?.getColor(R.color.main_brand_color)!!

        // On wearables the large icon is shown as the background.
        val wearableExtender = NotificationCompat.WearableExtender()
                .setBackground(icon)

        // Priority and default sound matter only before O; from O the reminders channel's
        // importance governs.
        val notification = NotificationCompat.Builder(ctx, "reminders")
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setSmallIcon(R.drawable.ico_stat_notify)
                .setLargeIcon(icon)
                .setColor(colorPrimaryApp)
                .setPriority(Notification.PRIORITY_MAX)
                .setCategory(Notification.CATEGORY_ALARM)
                .setLights(colorPrimaryApp, 1000, 2000)
                .addAction(R.drawable.ic_snooze, ctx.getString(R.string.reminder_btn_snooze), snoozePendingIntent)
                .addAction(R.drawable.ic_dismiss, ctx.getString(R.string.reminder_btn_dismiss), dismissPendingIntent)
                .setStyle(
                        NotificationCompat.BigTextStyle()
                                .bigText(text)
                                .setBigContentTitle(title)
                )
                .setContentIntent(detailPendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND)
                .extend(wearableExtender)
                .build()


    // Show the notification
    with(NotificationManagerCompat.from(ctx)) {
        // Auto-cancel removes the reminder when its body is tapped.
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        notify(reminder.id, notification)
    }
}
}
