/*
 * Stand-in for CrowdConnected's CoLocator SDK, an indoor location service that can't be had here.
 * It tracks nothing; it keeps what it is told: whether it was started (init) and with which
 * server and key, its service notification, and its aliases, until destroy stops it.
 */
package net.crowdconnected.androidcolocator;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class CoLocator {

    private static CoLocator sInstance;
    private static String sNotificationTitle;
    private static boolean sDebugging;

    public final String serverUrl;
    public final String apiKey;
    public final Map<String, String> aliases = new HashMap<>();

    private CoLocator(String serverUrl, String apiKey) {
        this.serverUrl = serverUrl;
        this.apiKey = apiKey;
    }

    /**
     * The running CoLocator, or null when it was not started or was stopped.
     */
    public static synchronized CoLocator instance() {
        return sInstance;
    }

    public static synchronized void setServiceNotificationInfo(Application application, String title, int smallIcon, String channelId) {
        sNotificationTitle = title;
    }

    public static synchronized void setDebugging(boolean debugging) {
        sDebugging = debugging;
    }

    /**
     * Starts tracking for the app.
     */
    public static synchronized void init(Application application, String serverUrl, String apiKey) {
        if (sNotificationTitle == null) throw new IllegalStateException("set the service notification first");
        if (sInstance == null) sInstance = new CoLocator(serverUrl, apiKey);
    }

    public synchronized void setAlias(String key, String value) {
        aliases.put(key, value);
    }

    /**
     * Stops tracking.
     */
    public void destroy() {
        synchronized (CoLocator.class) {
            if (sInstance == this) sInstance = null;
        }
    }
}
