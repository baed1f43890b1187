package com.briterio.base.analytics;

import android.support.annotation.NonNull;

/**
 * The app's analytics. Hits go nowhere until the app sets its environment.
 */
public final class Analytics {

    private static final BriterioAnalytics sAnalytics = new BriterioAnalytics();

    private Analytics() {
    }

    @NonNull
    public static BriterioAnalytics getAnalytics() {
        return sAnalytics;
    }

    public static void setEnvironment(@NonNull AnalyticsEnvironment environment) {
        sAnalytics.mEnvironment = environment;
    }
}
