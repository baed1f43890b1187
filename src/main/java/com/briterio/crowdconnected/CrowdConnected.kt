/*
 * Process-wide control of the CoLocator location SDK. init creates the notification channel, and
 * enable passes that channel and the app's API key to CoLocator before setting the enabled flag.
 * disable destroys the instance and clears the flag. isAllowed combines a stored user preference,
 * which defaults to true, with a check that no running process named ".com.briterio.UnityAR"
 * shares this app's UID. The enabled flag lives only in memory, so after a process restart
 * isEnabled reports false until enable runs again.
 */
package com.briterio.crowdconnected

import android.Manifest
import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.content.ContextCompat
import android.util.Log
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import com.briterio.base.CoreApp
import kotlin.jvm.JvmStatic
import net.crowdconnected.androidcolocator.CoLocator

object CrowdConnected {

    /**
     * Set to true only after CoLocator.init returns without throwing, and cleared by disable.
     */
    private  var enabled = false
    /**
     * The same id is used both to create the channel and in setServiceNotificationInfo, so the two
     * must stay identical.
     */
    private const val channelID ="CROWDCONNECTED_CHANNEL"

    private const val PREFS = "CrowdConnected"
    private const val PREF_KEY_ALLOWED = "allowed"

    @JvmStatic
    fun init(context: Context) {

        CrowdConnected.createNotificationChannel(context)
    }

    @JvmStatic
    fun isAllowed(context: Context) : Boolean {
        // find returns the first process with that exact name, or null if there is none.
        val arProcess = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .runningAppProcesses
            .find {
                it.processName == ".com.briterio.UnityAR"
            }
        Log.d("Briterio", "AR UID ${arProcess?.uid}")
        Log.d("Briterio", "Current UID: ${android.os.Process.myUid()}")
        Log.d("Briterio", "Current PID: ${android.os.Process.myPid()}")
        Log.d("Briterio", "Current TID: ${android.os.Process.myTid()}")

        // A missing key counts as allowed, so the feature is on until the user switches it off.
        val allowed = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_ALLOWED, true)
        // For example, if the AR process runs under this app's UID, notUnityAr is false and
        // isAllowed returns false whatever the preference says.
        val notUnityAr = arProcess == null || arProcess.uid != android.os.Process.myUid()

        return allowed && notUnityAr
    }

    @JvmStatic
    fun setAllowed(context: Context, value: Boolean) {
        // Written synchronously with commit instead of apply.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putBoolean(PREF_KEY_ALLOWED, value).commit()
    }

    @JvmStatic
    fun isEnabled() : Boolean {
        // Both conditions must hold: the SDK singleton must exist and enable must have succeeded
        // in this process.
        return (CoLocator.instance() != null && enabled)
    }

    @JvmStatic
    fun enable(context: Context) {

        val baseApp = CoreApp.from(context)
        // The notification info is supplied before CoLocator.init, so it is already in place when
        // the SDK starts.
        CoLocator.setServiceNotificationInfo(baseApp, context.getString(R.string.notification_crowdconnected_title), R.drawable.ico_stat_notify, channelID)

        try {

            CoLocator.setDebugging(false)

            // The socket URL is built from the API key, so a key "abc" gives
            // "abc.colocator.net:443/socket".
            CoLocator.init(
                baseApp,
                baseApp.crowdConnectedApiKey + ".colocator.net:443/socket",
                baseApp.crowdConnectedApiKey
            )
            // Not reached if init throws. In that case the exception is logged and the flag keeps
            // its previous value.
            enabled = true
        } catch (e: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(this, e)
        }
    }

    @JvmStatic
    fun disable() {

        try {
            // The safe call skips destroy when no instance exists.
            CoLocator.instance()?.destroy()
        } catch (e: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(this, e)
        }

        // Cleared even when destroy threw, so isEnabled reports false afterwards.
        enabled = false
    }

    /**
     * To be called at application creation to initialise the notification channel. Use when targeting Android Oreo or above.
     */
    private fun createNotificationChannel(context: Context) {
        // NotificationChannel exists only from Oreo onward, and earlier versions need no channel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        } else {
            // Get the notification manager service.
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Create a new channel with the right name.
            val colocatorNotificationChannel = NotificationChannel(channelID, context.getString(R.string.notification_channel_crowdconnected_title), NotificationManager.IMPORTANCE_MIN)
            // Uses minimum importance, so the SDK's service notification stays low in visibility.
            notificationManager.createNotificationChannel(colocatorNotificationChannel)
        }
    }

    @JvmStatic
    fun hasRequiredPermissions(context: Context) : Boolean {
        // Either location permission is enough. Coarse alone passes this check.
        return(hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ||
               hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION))
    }

    private fun hasPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }
}
