/*
 * Drives onboarding and search under Robolectric against the shared API server: skipping the intro
 * into intake, intake's artist pages and favorites, the launch gate on the next start, search
 * results opening their screens, and the credits link. sync refreshes before every test so that
 * screens start from the server's current data. idle advances only the main looper, and
 * nextStarted consumes one recorded activity start per call. Analytics hits are counted from log
 * lines under one tag, and intakeAtItsArtists, search and openFirst are the steps the tests chain
 * together.
 */
package com.briterio.intake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briterio.base.CoreApp;
import com.briterio.base.R;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.credits.view.CreditsActivity;
import com.briterio.feed.presentation.FeedActivity;
import com.briterio.festival.FestivalApp;
import com.briterio.festival.StandIns;
import com.briterio.fullmap.view.PoiMapActivity;
import com.briterio.intake.view.IntakeActivity;
import com.briterio.login.view.IntroActivity;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.performers.view.ArtistDetailActivity;
import com.briterio.practical.view.PracticalActivity;
import com.briterio.search.view.SearchActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class IntroIntakeSearchTest {

    private FestivalApp app;

    @BeforeClass
    public static void startStandIn() {
        StandIns.api();
    }

    @Before
    public void sync() {
        app = (FestivalApp) RuntimeEnvironment.getApplication();
        // Runs before every test, so even the test that adds acts to the server starts from a
        // fresh sync.
        app.refresh(true);
    }

    private static void idle() {
        // Advances only main-looper time. Unlike StandIns.work there is no real sleep, so work on
        // other threads is not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The analytics hits sent so far that contain this text. */
    private static int hits(String text) {
        // Counts every matching line logged so far, so repeated hits each add 1.
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            if (item.msg.contains(text)) count++;
        }
        return count;
    }

    private String nextStarted() {
        // Returns null when nothing more was started. Each call removes one recorded start.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Intake, its terms accepted and its location step skipped, at its artists. */
    private IntakeActivity intakeAtItsArtists() {
        // The order matters: the terms box is ticked, the terms are confirmed, and the location
        // step is skipped. Only then does idle let the artist step load.
        IntakeActivity intake = Robolectric.buildActivity(IntakeActivity.class).setup().get();
        idle();
        ((CheckBox) intake.findViewById(R.id.tc_body_text)).setChecked(true);
        intake.findViewById(R.id.tc_done_btn).performClick();
        // the location step, skipped
        intake.findViewById(R.id.tc_read_btn).performClick();
        idle();
        return intake;
    }

    @Test
    public void skippingTheIntroLeadsThroughIntakeAndTheNextStartGoesToTheFeed() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Skipping must start IntakeActivity and log exactly one login-skip analytics hit.
        intro.findViewById(com.briterio.login.R.id.btn_skip).performClick();
        assertEquals(IntakeActivity.class.getName(), nextStarted());
        assertEquals(1, hits("facebook/login_skip/"));

        IntakeActivity intake = intakeAtItsArtists();
        // The suggested cells must show distinct titles. Tapping the first two must give 2
        // favorites and 2 favourite hits, with no unfavourite hit.
        ViewGroup cells = intake.findViewById(R.id.suggestedArtists);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < cells.getChildCount(); i++) {
            names.add(((TextView) cells.getChildAt(i).findViewById(R.id.active_title)).getText().toString());
        }
        assertEquals(cells.getChildCount(), names.size());
        cells.getChildAt(0).performClick();
        cells.getChildAt(1).performClick();
        assertEquals(2, DataProviders.from(app).get(FavoritesDataProvider.class).getFavorites().size());
        assertEquals(2, hits("/favourite/"));
        assertEquals(0, hits("/unfavourite/"));
        // Done ends intake and must open the feed.
        intake.findViewById(R.id.done_btn).performClick();
        assertEquals(FeedActivity.class.getName(), nextStarted());

        // the next start: the launch gate lets the feed be
        while (nextStarted() != null) ;
        // The loop above empties the start queue, so only this launch broadcast's effect is
        // observed. null afterwards means the gate started nothing and the feed stays.
        app.sendBroadcast(new Intent(CoreApp.ACTION_UILAUNCH).setPackage(app.getPackageName()));
        idle();
        assertNull(nextStarted());
    }

    @Test
    public void intakeShowsEveryArtistOnceAcrossItsPages() {
        // Changes the server's live data by appending 40 copies of the first artist, with ids 1000
        // to 1039, distinct names and no performances. The finally block removes the last 40
        // again.
        JsonArray artists = StandIns.api().getData().getAsJsonArray("artists");
        for (int i = 0; i < 40; i++) {
            JsonObject act = artists.get(0).getAsJsonObject().deepCopy();
            act.addProperty("id", 1000 + i);
            act.addProperty("name", "Act number " + i);
            act.addProperty("modified_at", "2027-06-01T10:00:00+00:00");
            act.add("performances", new JsonArray());
            artists.add(act);
        }
        try {
            // A second refresh lets the app pick up the added acts.
            app.refresh(true);
            IntakeActivity intake = intakeAtItsArtists();

            // page after page, until the more button goes
            ViewGroup cells = intake.findViewById(R.id.suggestedArtists);
            List<String> names = new ArrayList<>();
            int pages = 0;
            while (true) {
                pages++;
                for (int i = 0; i < cells.getChildCount(); i++) {
                    names.add(((TextView) cells.getChildAt(i).findViewById(R.id.active_title)).getText().toString());
                }
                // Pages are read until the more button is no longer visible, and the names from
                // every page are collected.
                if (intake.findViewById(R.id.more_btn).getVisibility() != View.VISIBLE) break;
                intake.findViewById(R.id.more_btn).performClick();
                idle();
            }
            assertTrue(pages > 1);
            // 46 names means the sample data brings 6 artists besides the 40 added. The set of
            // equal size shows that no artist appears twice across pages.
            assertEquals(46, names.size());
            assertEquals(46, new HashSet<>(names).size());
        } finally {
            // Restores the shared data even when an assertion fails, since other tests read the
            // same server.
            for (int i = 0; i < 40; i++) artists.remove(artists.size() - 1);
        }
    }

    private RecyclerView search(SearchActivity activity, String query) {
        // The query goes into the options menu's SearchView, and false sets it without submitting.
        SearchView field = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
        field.setQuery(query, false);
        idle();
        RecyclerView results = activity.findViewById(R.id.list_results);
        // The list is laid out by hand at 720x1280 so that RecyclerView binds rows, which
        // findViewHolderForAdapterPosition can then find.
        results.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 720, 1280);
        return results;
    }

    private String openFirst(SearchActivity activity, String query, int row) {
        RecyclerView results = search(activity, query);
        // Taps the row at the given adapter position and returns the class of the activity it
        // started.
        results.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
        return nextStarted();
    }

    @Test
    public void searchFindsArtistsPlacesAndPracticalItemsAndOpensThem() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // With an empty query, a list that has no adapter counts as 0 results.
        assertEquals(0, search(activity, "").getAdapter() == null ? 0 : search(activity, "").getAdapter().getItemCount());
        assertTrue(search(activity, "Lant").getAdapter().getItemCount() > 0);
        // "Lant" must open an artist, "Pizza" a place on the map, and "Lockers" a practical item.
        assertEquals(ArtistDetailActivity.class.getName(), openFirst(activity, "Lant", 0));
        assertEquals(PoiMapActivity.class.getName(), openFirst(activity, "Pizza", 0));
        assertEquals(PracticalActivity.class.getName(), openFirst(activity, "Lockers", 0));
    }

    @Test
    public void theCreditsOpenFromTheirLink() {
        // The link built from the path "credits" must be opened. CreditsActivity is then set up to
        // check that it builds.
        assertTrue(app.open(app, app.getUriBuilder().setPath("credits").build()));
        assertEquals(CreditsActivity.class.getName(), nextStarted());
        Robolectric.buildActivity(CreditsActivity.class).setup();
    }
}
