/*
 * Checks the base layer against the data served through StandIns.api(). It covers edition sync in
 * EditionDataProvider, the paging and modification-date logic of PagedCall, the app's URI builder,
 * and StyleUtil's style lookups. The Pages subclass records every call and callback of a
 * PagedCall, so a test can compare what was requested with what came back.
 */
package com.briterio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.briterio.base.model.api.ApiResult;
import com.briterio.base.model.api.PagedCall;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.util.StyleUtil;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.festival.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit.RetrofitError;

@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {

    @BeforeClass
    public static void startStandIn() {
        // Called once before any test, because the providers below fetch their data from this API.
        StandIns.api();
    }

    @Test
    public void editionSyncsFromTheApiAndIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        EditionDataProvider provider = DataProviders.from(app).get(EditionDataProvider.class);
        // Nothing is stored before the first sync.
        assertNull(provider.getEdition());

        provider.sync();

        Edition edition = provider.getEdition();
        assertEquals(2, edition.dates.size());
        assertEquals("Friday", edition.dates.get(0).name);
        assertTrue(provider.hasBasicmap());
        // the same provider class of the same app is the same provider
        assertTrue(provider == DataProviders.from(app).get(EditionDataProvider.class));
    }

    /** A paged call over fixed pages, as the providers make them. */
    private static class Pages extends PagedCall<String> {
        /**
         * Every object received, in the order it arrived.
         */
        final List<String> received = new ArrayList<>();
        /**
         * The lastModified value passed to each onCall, one entry per page requested.
         */
        final List<String> sentDates = new ArrayList<>();
        final List<List<String>> pages;
        boolean completed;
        /**
         * The status given to onFailure, or -1 if it never ran.
         */
        int failure = -1;

        Pages(List<List<String>> pages) {
            this.pages = pages;
        }

        @Override
        protected ApiResult<String> onCall(String lastModified, int page) {
            sentDates.add(lastModified);
            // With no pages, every call throws a RetrofitError, like a failed request.
            if (pages == null) throw RetrofitError.unexpectedError("http://localhost/", new RuntimeException("down"));
            ApiResult<String> result = new ApiResult<>();
            // Pages are numbered from 1, so page n is list index n - 1.
            result.data = pages.get(page - 1);
            result.page = page;
            // The total page count is sent with each page; the test expects every page to be read.
            result.pages = pages.size();
            return result;
        }

        @Override
        protected void onReceivedObject(String object) {
            received.add(object);
            // Each object is its own modification date. Announcing it lets PagedCall remember the
            // newest one for the next run under the same name.
            announceModificationDate(object);
        }

        @Override
        protected void onFailure(int status, RetrofitError error) {
            failure = status;
        }

        @Override
        protected void onCompleted() {
            completed = true;
        }
    }

    @Test
    public void pagedCallReadsEveryPageAndSendsTheNewestDateNextTime() {
        Application app = RuntimeEnvironment.getApplication();
        // Two pages. The date on the second page is older than the latest date on the first page,
        // so the newest date seen is not the last one received.
        Pages first = new Pages(Arrays.asList(Arrays.asList("2027-01-01", "2027-03-01"), Collections.singletonList("2027-02-01")));
        first.start(app, String.class, "things");
        assertEquals(Arrays.asList("2027-01-01", "2027-03-01", "2027-02-01"), first.received);
        assertTrue(first.completed);
        // The first run has no earlier date to send.
        assertNull(first.sentDates.get(0));

        Pages failing = new Pages(null);
        failing.start(app, String.class, "things");
        // The next run under the same name sends the newest date from the first run, not the last
        // one received.
        assertEquals("2027-03-01", failing.sentDates.get(0));
        // A failed call ends in onFailure with status 0 and never reaches onCompleted.
        assertFalse(failing.completed);
        assertEquals(0, failing.failure);
    }

    @Test
    public void uriBuilderPutsThePathsFirstSegmentInTheHost() {
        Uri uri = CoreApp.from(RuntimeEnvironment.getApplication()).getUriBuilder()
                .setPath("artist/12").setParam("tracking", "reminder").build();
        // The builder uses the app's scheme, moves the first path segment into the host, keeps the
        // rest as path segments and appends the query parameters.
        assertEquals("briterio-festival", uri.getScheme());
        assertEquals("artist", uri.getHost());
        assertEquals(Collections.singletonList("12"), uri.getPathSegments());
        assertEquals("reminder", uri.getQueryParameter("tracking"));
        // A null path still builds a URI.
        assertNotNull(CoreApp.from(RuntimeEnvironment.getApplication()).getUriBuilder().setPath(null).build());
    }

    @Test
    public void styleUtilReadsAStylesAttributesOrTheDefault() {
        Application app = RuntimeEnvironment.getApplication();
        // The selected tab style sets textColor to the brand colour but no background, so the
        // default 7 comes back for the background.
        assertEquals(app.getResources().getColor(R.color.main_brand_color),
                StyleUtil.getColorFromStyle(app, R.style.tabstrip_item_selected, android.R.attr.textColor, 0));
        assertEquals(7, StyleUtil.getColorFromStyle(app, R.style.tabstrip_item_selected, android.R.attr.background, 7));
        // A 14sp text size is returned in pixels, scaled by scaledDensity; the selected style
        // yields the default -1 instead.
        assertEquals(14 * app.getResources().getDisplayMetrics().scaledDensity,
                StyleUtil.getDimenFromStyle(app, R.style.tabstrip_item, android.R.attr.textSize, -1), 0.01);
        assertEquals(-1, StyleUtil.getDimenFromStyle(app, R.style.tabstrip_item_selected, android.R.attr.textSize, -1), 0);
        // A string attribute the style lacks gives null.
        assertNull(StyleUtil.getStringFromStyle(app, R.style.tabstrip_item, R.attr.typeface));
        // The status bar padding is 0 in this test environment.
        assertEquals(0, StyleUtil.getStatusBarPadding(app));
    }
}
