package co.selrania.android.analytics;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * An analytics service that events and screen views are sent to, with the app's dimensions.
 */
public abstract class Tracker {

    protected final Map<String, String> mConfig = new HashMap<>();

    public void setConfigProperty(@NonNull String key, String value) {
        mConfig.put(key, value);
    }

    /**
     * @param category   the screen or part of the app, or "screen" for a screen view
     * @param action     what happened, or the screen's name
     * @param label      what it happened to; may be null
     * @param dimensions the app's dimensions, such as its language and connection
     */
    public abstract void track(@NonNull String category, @NonNull String action, String label,
                               @NonNull Map<String, String> dimensions);
}
