/*
 * Sets up the inherited analytics environment when it is constructed. Every GoogleAnalytics
 * tracker gets the account id, stored under a test or prod property key chosen by the debuggable
 * flag. The festival code dimension, the default locale's language and the device type are then
 * set. The connection status maps the network connectivity name onto ConnectionStatus values and
 * uses the parent's answer for any other name.
 */
package com.briterio.base.analytics

import android.content.Context
import co.selrania.android.analytics.Tracker
import co.selrania.android.analytics.google.GoogleAnalytics
import com.briterio.base.R
import java.util.Locale

/**
 * AnalyticsEnvironment implementation for briterio client app trackers.
 */
class BriterioAnalyticsEnvironment(context: Context, debuggable: Boolean) : AnalyticsEnvironment(context, debuggable) {

    init {

        // Only the property key changes with the build. The account id value comes from the same
        // string resource either way.
        val account = if (debuggable) "account_id_test" else "account_id_prod"

        mTrackers.filter { it.value is GoogleAnalytics }
            .forEach { it.value.setConfigProperty(account, context.getString(R.string.google_analytics_account_id)) }

        setFestivalCode(context.getString(R.string.analytics_dimension))

        val locale = Locale.getDefault()
        setLanguage(locale.language)
        setDeviceType(getDeviceInfo())
    }

    override fun getConnectionStatus(): ConnectionStatus {

        // Both "UNKNOWN" and "NONE" give NONE, and "GPRS" gives EDGE just as "EDGE" does.
        return when(getNetworkConnectivityName()) {
            "3G" -> ConnectionStatus._3G
            "4G" -> ConnectionStatus._4G
            "EDGE","GPRS" -> ConnectionStatus.EDGE
            "NONE"->ConnectionStatus.NONE
            "WIFI" -> ConnectionStatus.WIFI
            "UNKNOWN" -> ConnectionStatus.NONE
            else -> super.getConnectionStatus()
        }
    }
}
