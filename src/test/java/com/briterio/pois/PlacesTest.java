/*
 * Robolectric tests that open three screens of the festival app and check what they show from the
 * app's data: the static map, the practical list with one of its items, and the map screen for one
 * point of interest. StandIns.api() runs once for the class. The app is fetched and refreshed
 * before each test, so every test reads the data that refresh leaves in the app's providers. The
 * map screens are opened through intents the app derives from a URI path.
 */
package com.briterio.pois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.briterio.base.model.provider.DataProviders;
import com.briterio.basicmap.presentation.MapActivity;
import com.briterio.festival.FestivalApp;
import com.briterio.festival.StandIns;
import com.briterio.fullmap.view.PoiMapActivity;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.pois.model.provider.PoiDataProvider;
import com.briterio.practical.view.PracticalActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    private FestivalApp app;

    @BeforeClass
    public static void startStandIn() {
        StandIns.api();
    }

    @Before
    public void sync() {
        app = (FestivalApp) RuntimeEnvironment.getApplication();
        // Runs before every test; the assertions read the data providers right after it, so they
        // depend on what this call leaves there.
        app.refresh(true);
    }

    @Test
    public void theStaticMapShowsTheDownloadedMapImage() {
        // The activity gets the intent the app derives from the path "staticmap", not an intent
        // naming the class, so the app's path routing is exercised too.
        Intent intent = app.getIntent(app, app.getUriBuilder().setPath("staticmap").build());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        WebView web = map.findViewById(com.briterio.basicmap.R.id.webview_basicmap);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The map HTML is checked through loadDataWithBaseURL, so the test fails with a null here
        // if the page was never loaded that way.
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(web).getLastLoadDataWithBaseURL();
        assertTrue(loaded.data.contains("basic_map.png"));
        assertTrue(loaded.data.contains("#8BC34A"));
    }

    @Test
    public void practicalListsItsItemsAndOpensOne() {
        PracticalActivity list = Robolectric.buildActivity(PracticalActivity.class).setup().get();
        ListView items = list.findViewById(com.briterio.base.R.id.list);
        assertEquals(3, items.getAdapter().getCount());
        // Clicks the second row (position 1, id 1); under Robolectric the started intent is only
        // recorded, so the next lines build the detail activity from it by hand.
        items.performItemClick(items.getChildAt(1), 1, 1);
        Intent one = shadowOf(list).getNextStartedActivity();
        // The same activity class, given the item's intent, shows that item's body instead of the
        // list.
        PracticalActivity detail = Robolectric.buildActivity(PracticalActivity.class, one).setup().get();
        assertEquals("The gates open at noon and close at 3 o'clock at night.",
                ((TextView) detail.findViewById(com.briterio.base.R.id.txt_body)).getText().toString());
    }

    @Test
    public void aPoiOpensWhereItsHeartFavouritesIt() {
        // Checks category "1" of the loaded data before opening its POI, so a wrong colour points
        // at the data rather than the screen.
        assertEquals("#CC6D00", DataProviders.from(app).get(PoiDataProvider.class).findCategoryById("1").strokeColor);
        Intent intent = app.getIntent(app, app.getUriBuilder().setPath("dynamicmap/1").build());
        PoiMapActivity poi = Robolectric.buildActivity(PoiMapActivity.class, intent).setup().get();
        assertEquals("Pizza Truck", ((TextView) poi.findViewById(com.briterio.base.R.id.txt_name)).getText().toString());
        // The coordinates are shown with five decimals, comma-separated, latitude first.
        assertEquals("51.09000, 4.38000", ((TextView) poi.findViewById(com.briterio.base.R.id.txt_coordinates)).getText().toString());
        poi.findViewById(com.briterio.base.R.id.btn_favorite).performClick();
        // The heart's click must reach FavoritesDataProvider directly, since the test checks POI 1
        // there without reopening any screen.
        assertTrue(DataProviders.from(app).get(FavoritesDataProvider.class).isFavoritedPoi(1));
    }
}
