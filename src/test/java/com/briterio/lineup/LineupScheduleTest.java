/*
 * Robolectric tests that drive the lineup, the schedule, the navigation drawer and the artist page
 * after each test refreshes the app with app.refresh(true). Each test builds an activity with
 * setup() and idles the main looper so that work posted during setup finishes. It then reads the
 * view tree or the intents recorded by the activity's shadow. The titles and collect helpers walk
 * a view tree depth first and gather the text of each title view, so a test can check what a list
 * shows without touching its adapter's data. StandIns.api() is called once per class, before any
 * refresh runs.
 */
package com.briterio.lineup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.briterio.base.model.provider.DataProviders;
import com.briterio.festival.FestivalApp;
import com.briterio.festival.StandIns;
import com.briterio.lineup.view.LineupActivity;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.performers.view.ArtistDetailActivity;
import com.briterio.schedule.view.ScheduleActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LineupScheduleTest {

    private FestivalApp app;

    @BeforeClass
    public static void startStandIn() {
        // Runs once, before the first @Before, so that whatever StandIns.api() sets up is in place
        // before app.refresh(true) is called.
        StandIns.api();
    }

    @Before
    public void sync() {
        // The cast needs the running application to be a FestivalApp, or it throws
        // ClassCastException.
        app = (FestivalApp) RuntimeEnvironment.getApplication();
        app.refresh(true);
    }

    private static List<String> titles(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view is matched by both type and id; once it matches, its children are not searched,
        // and views that are neither matches nor ViewGroups add nothing.
        if (view instanceof TextView && view.getId() == com.briterio.performers.R.id.txt_title) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            // Recursing in child order keeps the titles in on-screen tree order, but only children
            // that are currently attached are visited.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void theLineupListsTheChosenDayAndOpensAnArtist() {
        LineupActivity lineup = Robolectric.buildActivity(LineupActivity.class).setup().get();
        // Idling runs what the activity posted during setup, so the adapter has its items before
        // the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = lineup.findViewById(R.id.lineup);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(titles(list).contains("The Lanterns"));

        ((Spinner) lineup.findViewById(R.id.day_selector)).setSelection(1);
        // The spinner change is delivered through posted work, so the looper is idled again before
        // the list's titles are read for the second day.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(titles(list).contains("Echo Parade"));

        // findViewHolderForAdapterPosition finds only holders that are laid out, so this relies on
        // setup and idle having laid out the list.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // getNextStartedActivity pops the first recorded intent; if the click started nothing it
        // returns null and the next line throws NullPointerException.
        Intent opened = shadowOf(lineup).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void theScheduleShowsEachStageAndItsPerformances() {
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup stages = schedule.findViewById(com.briterio.schedule.R.id.stageList);
        assertEquals(3, stages.getChildCount());
        RecyclerView grid = schedule.findViewById(com.briterio.schedule.R.id.schedule);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertTrue(titles(grid).contains("Marble Coast"));

        // getChildAt(0) is the first attached child view, not adapter position 0.
        grid.getChildAt(0).performClick();
        assertEquals(ArtistDetailActivity.class.getName(),
                shadowOf(schedule).getNextStartedActivity().getComponent().getClassName());

        // attached again, the hour column still follows the grid
        ViewGroup layout = (ViewGroup) grid.getParent();
        ViewGroup parent = (ViewGroup) layout.getParent();
        // Reinserting the layout at its old index keeps the sibling order, so only the detach and
        // reattach differ from the original layout.
        int index = parent.indexOfChild(layout);
        parent.removeView(layout);
        parent.addView(layout, index);
        View hours = schedule.findViewById(com.briterio.schedule.R.id.hourList);
        float before = hours.getTranslationY();
        grid.scrollBy(0, 20);
        // The hour column moves against the grid's scroll: scrolling 20 px down from translationY
        // 0 must give -20, and the 0.5 delta absorbs float rounding.
        assertEquals(before - 20, hours.getTranslationY(), 0.5f);
    }

    @Test
    public void theDrawerMarksTheScreenOpenedAndTheOneReturnedTo() {
        // The lineup is set up and then paused before the schedule opens, so resuming it later
        // acts as going back to it.
        ActivityController<LineupActivity> lineup = Robolectric.buildActivity(LineupActivity.class).setup();
        lineup.pause();
        ActivityController<ScheduleActivity> schedule = Robolectric.buildActivity(ScheduleActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup menu = schedule.get().findViewById(com.briterio.base.R.id.menu);
        // The schedule is expected to select menu child 2 and the lineup child 1, so these checks
        // depend on the menu's child order.
        assertTrue(menu.getChildAt(2).isSelected());
        assertFalse(menu.getChildAt(1).isSelected());
        schedule.pause();
        lineup.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Each activity inflates its own menu, so the menu is looked up again on the lineup.
        menu = lineup.get().findViewById(com.briterio.base.R.id.menu);
        assertTrue(menu.getChildAt(1).isSelected());
        assertFalse(menu.getChildAt(2).isSelected());
    }

    @Test
    public void theArtistPagesHeartFavouritesIt() {
        // The page is opened through the intent app.getIntent builds for the path artist/104, the
        // same route the other tests use for paths.
        Intent intent = app.getIntent(app, app.getUriBuilder().setPath("artist/104").build());
        ArtistDetailActivity detail = Robolectric.buildActivity(ArtistDetailActivity.class, intent).setup().get();
        assertEquals("Echo Parade", ((TextView) detail.findViewById(com.briterio.performers.R.id.txt_toolbar_title)).getText().toString());
        detail.findViewById(com.briterio.performers.R.id.btn_artist_favorite).performClick();
        // The test expects the page opened for artist/104 to favourite the provider's id 4.
        assertTrue(DataProviders.from(app).get(FavoritesDataProvider.class).isFavorited(4));
    }
}
