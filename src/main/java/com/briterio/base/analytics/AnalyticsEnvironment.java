/*
 * Holds the trackers and the custom dimensions sent with each hit. BriterioAnalytics calls
 * track(), which copies the dimensions, adds the connection and hands that one map to every
 * tracker in the order they were added. The setters change the dimensions only for later hits. The
 * constructor sets up a Google tracker and the debug flag.
 */
package com.briterio.base.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import co.selrania.android.analytics.Tracker;
import co.selrania.android.analytics.google.GoogleAnalytics;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The trackers that the app reports to, and the dimensions sent with every hit: festival,
 * language, device and connection.
 */
public class AnalyticsEnvironment {

    /**
     * A LinkedHashMap keeps the trackers in insertion order, which is the order track() calls them
     * in. A subclass may add more under its own keys, and reusing a key replaces the earlier
     * tracker.
     */
    protected final Map<String, Tracker> mTrackers = new LinkedHashMap<>();
    private final Map<String, String> mDimensions = new HashMap<>();
    private final Context mContext;

    public AnalyticsEnvironment(@NonNull Context context, boolean debuggable) {
        // The application context is kept, so the environment does not hold on to an activity.
        mContext = context.getApplicationContext();
        mTrackers.put("google", new GoogleAnalytics());
        mDimensions.put("debug", String.valueOf(debuggable));
    }

    public void setFestivalCode(String code) {
        mDimensions.put("festival", code);
    }

    public void setLanguage(String language) {
        mDimensions.put("language", language);
    }

    public void setDeviceType(String deviceType) {
        mDimensions.put("device", deviceType);
    }

    @NonNull
    public String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")";
    }

    /**
     * "WIFI", "4G", "3G", "EDGE", "GPRS", "NONE" or "UNKNOWN".
     */
    @NonNull
    public String getNetworkConnectivityName() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) return "NONE";
        if (network.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
        // Any type other than Wi-Fi or mobile, e.g. ethernet, gives UNKNOWN. Only mobile networks
        // go on to have their subtype looked at.
        if (network.getType() != ConnectivityManager.TYPE_MOBILE) return "UNKNOWN";
        switch (network.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            default:
                return "UNKNOWN";
        }
    }

    @NonNull
    public ConnectionStatus getConnectionStatus() {
        return ConnectionStatus.NONE;
    }

    /**
     * Sends a hit to every tracker.
     */
    void track(@NonNull String category, @NonNull String action, String label) {
        // Adding the connection to a copy keeps it out of mDimensions. Each hit gets its own map,
        // built from the current dimensions and status.
        Map<String, String> dimensions = new HashMap<>(mDimensions);
        dimensions.put("connection", getConnectionStatus().name());
        for (Tracker tracker : mTrackers.values()) {
            tracker.track(category, action, label, dimensions);
        }
    }
}
