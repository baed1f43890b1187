/*
 * Sends one search-screen hit through the Analytics facade. It then checks that the environment's
 * google tracker recorded exactly that hit, carrying the festival dimension.
 */
package com.briterio.base.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import co.selrania.android.analytics.google.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void analyticsHitsReachTheTrackerWithTheFestivalsDimensions() {
        Application app = RuntimeEnvironment.getApplication();
        BriterioAnalyticsEnvironment environment = new BriterioAnalyticsEnvironment(app, true);
        // The environment is installed first, so getAnalytics routes hits to its trackers.
        Analytics.setEnvironment(environment);
        Analytics.getAnalytics().trackSearchView();
        GoogleAnalytics google = (GoogleAnalytics) environment.mTrackers.get("google");
        assertEquals(1, google.hits.size());
        // The hit text is also the failure message, so a mismatch prints the whole hit.
        assertTrue(google.hits.get(0), google.hits.get(0).startsWith("screen/search/null"));
        assertTrue(google.hits.get(0).contains("festival=festival-2027"));
    }
}
