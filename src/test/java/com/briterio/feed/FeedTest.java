/*
 * UI tests of the news feed on a 360×640 dp screen with native graphics, against data served
 * through StandIns.api(). Before each test the app refreshes its data. feed() then opens a
 * FeedActivity and calls StandIns.work(), so pending work finishes before any assertion. Tests
 * that add or change a served card undo it in a finally block, because that data stays in place
 * for later tests. The tests cover the card count, pull-to-refresh, swipe-to-dismiss, card taps
 * and links, the drawer menu and the toolbar.
 */
package com.briterio.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.briterio.base.model.preferences.UserPreferences;
import com.briterio.base.view.ImageViewActivity;
import com.briterio.base.view.MenuButtonContainerLayout;
import com.briterio.feed.presentation.CardDetailActivity;
import com.briterio.feed.presentation.FeedActivity;
import com.briterio.feed.view.CardViewHolder;
import com.briterio.feed.view.FeedListView;
import com.briterio.festival.FestivalApp;
import com.briterio.festival.StandIns;
import com.briterio.lineup.view.LineupActivity;
import com.briterio.practical.view.PracticalActivity;
import com.briterio.search.view.SearchActivity;
import com.briterio.webview.view.WebviewActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class FeedTest {

    private FestivalApp app;

    @BeforeClass
    public static void startStandIn() {
        StandIns.api();
    }

    @Before
    public void sync() {
        app = (FestivalApp) RuntimeEnvironment.getApplication();
        // Refreshes before each test, so each feed opens on what the API serves at that moment.
        app.refresh(true);
    }

    private FeedActivity feed() throws InterruptedException {
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        // Lets the work started by opening the feed finish before the test reads the list.
        StandIns.work();
        return feed;
    }

    /** The titles of the feed's cards, in order. */
    private static List<String> titles(FeedListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only CardViewHolder rows count, so the two rows above the cards are skipped. Only
            // children laid out on screen are read, not the whole adapter.
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof CardViewHolder) {
                out.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_title)).getText().toString());
            }
        }
        return out;
    }

    /** Scrolls up through the feed from its end, binding every card below it, to the card with this title. */
    private static View card(FeedListView list, String title) {
        // Walks from the last adapter position down to 2, the first card; positions 0 and 1 are
        // the rows above the cards.
        for (int i = list.getAdapter().getItemCount() - 1; i >= 2; i--) {
            list.scrollToPosition(i);
            // Measuring and laying out after each scroll binds the row at i, so
            // findViewHolderForAdapterPosition returns it.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView text = row.findViewById(R.id.txt_title);
            // Rows without a title view are passed over.
            if (text != null && title.equals(text.getText().toString())) return row;
        }
        // No card with that title fails the test.
        throw new AssertionError("no card " + title);
    }

    @Test
    public void theFeedListsTheCardsAndPullToRefreshBringsNewOnes() throws Exception {
        FeedActivity feed = feed();
        FeedListView list = feed.findViewById(R.id.feedlist);
        // The two leading rows plus the 11 served cards.
        assertEquals(2 + 11, list.getAdapter().getItemCount());
        assertEquals("Tickets on sale", titles(list).get(0));
        // the music row: the edition's playlist, before the festival
        ViewGroup music = (ViewGroup) list.findViewHolderForAdapterPosition(1).itemView;
        // The music row's title id comes from the musicplayer module's R, not this module's.
        assertEquals("The Lanterns Song", ((TextView) music.findViewById(com.briterio.musicplayer.R.id.txt_title)).getText().toString());

        // A published card whose validity span and modified_at let the next refresh pick it up as
        // a new card.
        JsonObject card = JsonParser.parseString("{\"id\": 99, \"card_type_id\": 1, \"title\": \"Extra train\", \"body\": \"b\","
                + " \"start_date\": \"2026-01-01T00:00:00+00:00\", \"end_date\": \"2027-12-31T00:00:00+00:00\", \"published\": true,"
                + " \"modified_at\": \"2026-12-31T00:00:00+00:00\"}").getAsJsonObject();
        // Added to the served cards and removed again in finally, so later tests see the original
        // eleven.
        StandIns.api().getData().getAsJsonArray("cards").add(card);
        try {
            ((SwipeRefreshLayout.OnRefreshListener) feed).onRefresh();
            StandIns.work();
            assertEquals(2 + 12, list.getAdapter().getItemCount());
            // The spinner is off once the refresh has finished.
            assertFalse(((SwipeRefreshLayout) feed.findViewById(R.id.swiperefresh)).isRefreshing());
        } finally {
            StandIns.api().getData().getAsJsonArray("cards").remove(card);
        }
    }

    @Test
    public void aSwipedCardStaysGone() throws Exception {
        FeedListView list = feed().findViewById(R.id.feedlist);
        // The swipe helper and its callback are private, so reflection reaches the callback to
        // send a left swipe to the first card.
        Field helper = FeedListView.class.getDeclaredField("mHelper");
        helper.setAccessible(true);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper.get(list)))
                .onSwiped(list.findViewHolderForAdapterPosition(2), ItemTouchHelper.LEFT);
        StandIns.work();
        // The swiped card is gone, leaving one card fewer.
        assertEquals(2 + 10, list.getAdapter().getItemCount());

        // After a new sync and a new feed the card is still missing, so the dismissal is stored
        // and not only removed from the list.
        app.refresh(true);
        FeedListView again = feed().findViewById(R.id.feedlist);
        assertEquals(2 + 10, again.getAdapter().getItemCount());

        // attached again (as when it moves), the list keeps one swipe helper
        int decorations = again.getItemDecorationCount();
        ViewGroup parent = (ViewGroup) again.getParent();
        int index = parent.indexOfChild(again);
        parent.removeView(again);
        parent.addView(again, index);
        // ItemTouchHelper adds itself as an item decoration, so an equal count shows that
        // re-attaching did not add a second helper.
        assertEquals(decorations, again.getItemDecorationCount());
    }

    @Test
    public void anAppCardWithoutAppOrStoreAndAnEmptyImageLeaveTheFeedWorking() throws Exception {
        // An app card whose android_app_id names a package that is not installed, with no store to
        // fall back to.
        JsonObject card = JsonParser.parseString("{\"id\": 97, \"card_type_id\": 1, \"title\": \"Get the app\", \"body\": \"b\","
                + " \"start_date\": \"2026-01-01T00:00:00+00:00\", \"end_date\": \"2027-12-31T00:00:00+00:00\", \"published\": true,"
                + " \"modified_at\": \"2026-12-31T00:00:00+00:00\", \"uri_type\": \"external_app\", \"android_app_id\": \"com.example.noapp\"}").getAsJsonObject();
        StandIns.api().getData().getAsJsonArray("cards").add(card);
        // the artist update card, with an empty image
        JsonObject update = StandIns.api().getData().getAsJsonArray("cards").get(3).getAsJsonObject();
        update.addProperty("card_image", "");
        update.addProperty("modified_at", "2026-12-31T00:00:00+00:00");
        try {
            // Syncs again so both changes reach the feed before it opens.
            app.refresh(true);
            FeedActivity feed = feed();
            FeedListView list = feed.findViewById(R.id.feedlist);
            // no store on this device: the tap does nothing
            while (shadowOf(feed).getNextStartedActivity() != null) ;
            // With checkActivities(true), startActivity throws when no activity resolves the
            // intent, as on a device without the app or a store.
            shadowOf(app).checkActivities(true);
            // card() scrolls to the new card and binds it, which also binds the blank-image card
            // below it. The click must not throw.
            card(list, "Get the app").findViewById(android.R.id.content).performClick();
            assertEquals(null, shadowOf(feed).getNextStartedActivity());
        } finally {
            // Restores the served data for later tests.
            StandIns.api().getData().getAsJsonArray("cards").remove(card);
            update.remove("card_image");
        }
    }

    @Test
    public void aTappedCardOpensItsDetailAndItsLinks() throws Exception {
        FeedActivity feed = feed();
        FeedListView list = feed.findViewById(R.id.feedlist);
        // the first card's body is cut short, so a tap opens its detail
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(android.R.id.content).performClick();
        // The tap started CardDetailActivity for that card.
        Intent detail = shadowOf(feed).getNextStartedActivity();
        assertEquals(CardDetailActivity.class.getName(), detail.getComponent().getClassName());

        // Builds the detail page from the intent the tap produced.
        CardDetailActivity page = Robolectric.buildActivity(CardDetailActivity.class, detail).setup().get();
        assertEquals("Tickets on sale", ((TextView) page.findViewById(R.id.detail_title)).getText().toString());
        // Tapping the image opens the full-screen viewer with the image address in the URL extra.
        page.findViewById(R.id.detail_img).performClick();
        Intent image = shadowOf(page).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        assertNotNull(image.getStringExtra("URL"));

        // The more-info button opens the card's link in the in-app web view, which loads it on
        // start.
        page.findViewById(R.id.btn_more_info).performClick();
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/tickets", web.getDataString());
        WebviewActivity browser = Robolectric.buildActivity(WebviewActivity.class, web).setup().get();
        assertEquals("https://example.org/tickets", shadowOf((WebView) browser.findViewById(com.briterio.base.R.id.webview)).getLastLoadedUrl());

        // the image route opens the viewer on the image its url names
        Intent viewer = app.getIntent(app, Uri.parse("briterio-festival://image?url=" + Uri.encode(image.getStringExtra("URL"))));
        // The url query parameter is encoded into the route and comes back unchanged in the
        // viewer's URL extra.
        assertEquals(image.getStringExtra("URL"), viewer.getStringExtra("URL"));
        // The viewer stays open, so it accepted the URL it was given.
        assertFalse(Robolectric.buildActivity(ImageViewActivity.class, viewer).setup().get().isFinishing());
    }

    @Test
    public void theDrawerMenuHasTheModulesButtonsAndOpensThem() throws Exception {
        FeedActivity feed = feed();
        MenuButtonContainerLayout menu = feed.findViewById(com.briterio.base.R.id.menu);
        List<String> buttons = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Each button is a group whose second child is its label.
            buttons.add(((TextView) ((ViewGroup) menu.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        // The label list doubles as the failure message; containsAll allows extra buttons in any
        // order.
        assertTrue(buttons.toString(), buttons.containsAll(java.util.Arrays.asList("News", "Line-up", "Schedule", "Practical")));
        // The click goes to the label of menu entry 1, which the assertion below expects to be
        // Line-up.
        View lineup = ((ViewGroup) menu.getChildAt(1)).getChildAt(1);
        lineup.performClick();
        // Lets the work queued by the click finish before reading the started activity.
        StandIns.work();
        assertEquals(LineupActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theToolbarOpensSearchAndPracticalAndTheTutorialShowsOnce() throws Exception {
        FeedActivity feed = feed();
        // The coach marks show on the first visit.
        assertEquals(View.VISIBLE, feed.findViewById(R.id.tutorialView).getVisibility());
        // the coach marks slide up to their place
        assertEquals(0f, feed.findViewById(R.id.tutorialView).getTranslationY(), 0.5f);
        feed.findViewById(R.id.btn_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
        feed.findViewById(R.id.btn_practical).performClick();
        // Search starts at once, but Practical starts only after the queued work runs.
        StandIns.work();
        assertEquals(PracticalActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());

        // Marking the feed tutorial as shown hides it in the next feed opened.
        UserPreferences.setTutorialShown(app, "TUTORIAL_FEED", true);
        assertTrue(feed().findViewById(R.id.tutorialView).getVisibility() != View.VISIBLE);
    }
}
