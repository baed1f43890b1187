/*
 * Stand-in for the Google Analytics tracker: Google's analytics service can't be had here. It
 * sends nothing; it keeps each hit it is given (and logs it), so that what the app reports can be
 * seen.
 */
package co.selrania.android.analytics.google;

import android.support.annotation.NonNull;
import android.util.Log;

import co.selrania.android.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics extends Tracker {

    private static final String TAG = "GoogleAnalytics";

    /** every hit sent, "category/action/label {dimensions}" */
    public final List<String> hits = new ArrayList<>();

    @Override
    public synchronized void track(@NonNull String category, @NonNull String action, String label,
                                   @NonNull Map<String, String> dimensions) {
        String hit = category + "/" + action + "/" + label + " " + dimensions;
        hits.add(hit);
        Log.i(TAG, "hit for " + mConfig + ": " + hit);
    }
}
