/*
 * A drawer screen that shows a cached image, basic_map.png in the external cache directory, inside
 * a WebView. The image is scaled to the screen height below a 56 dp toolbar and shown over the
 * edition's static map background colour. When there is no edition, no cached file or the cache
 * lookup throws, an error text view is shown instead. Between onStart and onStop the screen
 * listens for map updates from the edition provider and reloads the map on each one. On every
 * resume it announces the basic map as the current menu item so the drawer menu highlights it.
 */
package com.briterio.basicmap.presentation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.selrania.android.application.util.ScreenUtils;

import com.briterio.base.CoreApp;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.view.DrawerActivity;
import com.briterio.basicmap.R;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.provider.EditionDataProvider;

import java.io.File;

public class MapActivity extends DrawerActivity {

    /**
     * Both views are looked up in loadViews and toggled as a pair: exactly one is visible after
     * any loadMap or showError.
     */
    WebView mBasicMap;

    TextView mErrorView;

    /**
     * Registered only between onStart and onStop, so map updates while the screen is stopped are
     * not shown until loadMap runs again.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMap();
        }
    };

    private Edition mEdition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, hence before setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.basicmap_activity);
        setToolbarTitle(getString(R.string.basicmap_title));

        // loadViews looks up ids from the content view, so it must follow setContentView.
        loadViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Announced on every resume so the menu selection matches this screen again after
        // returning to it.
        CoreApp.from(this).announceMenuitemChange("com.briterio.basicmap");
    }

    @Override
    protected void onStart() {
        super.onStart();

        DataProviders.from(this).get(EditionDataProvider.class).subscribeOnMap(mUpdateReceiver);
        Analytics.getAnalytics().trackStaticMapView();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unsubscribes with the same receiver instance that onStart subscribed.
        DataProviders.from(this).get(EditionDataProvider.class).unsubscribeOnMap(mUpdateReceiver);
    }

    private void loadViews() {
        mBasicMap = ButterKnife.findById(this, R.id.webview_basicmap);
        mErrorView = ButterKnife.findById(this, R.id.txt_empty);

        mBasicMap.getSettings().setBuiltInZoomControls(true);

        loadMap();
    }

    private void loadMap() {
        // The edition is fetched again on each load so an update broadcast picks up the new
        // edition and background colour.
        mEdition = DataProviders.from(this).get(EditionDataProvider.class).getEdition();
        if (mEdition == null) {
            showError();
            return;
        }

        String filename;
        File file;
        try {
            // Check if there is a cached static map
            File cacheDir = getExternalCacheDir();
            filename = cacheDir.getPath() + "/basic_map.png";

            file = new File(filename);
            if (!file.exists()) {
                showError();
                return;
            }
        } catch (Exception e) {
            showError();
            return;
        }

        // Load only the image dimensions, without decoding the bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        int imgHeight = options.outHeight;

        // Screen height minus the toolbar height
        int displayHeight = ScreenUtils.getHeightPx(this) - (int)ScreenUtils.dp2px(this, 56);

        // Calculate what the scaling factor of the image is.
        int scale = (int)((displayHeight / (float)imgHeight) * 100);

        mBasicMap.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        // String.valueOf turns a null background colour into the text "null"; htmlEncode escapes
        // the colour before it goes into the style attribute.
        String url = "file://" + filename;

        // Image is centered inside a table
        String contents = "<html>" +
            "<head>" +
            "<meta name=\"viewport\" content=\"width=device-width, minimum-scale=0.1\"/>" +
            "<style type=\"text/css\">" +
            "html, body {" +
            "margin: 0;padding: 0;" +
            "}" +
            "img {" +
            "border: none; width: " + scale + "%;" +
            "}</style>" +
            "<head>" +
            "<body style=\"background: " + TextUtils.htmlEncode(String.valueOf(mEdition.static_map_bg_color)) + ";\">" +
            "<table id='tblMain'><tr><td align=\"center\">" +
            "<img src=\"" + url + "\"/>" +
            "</td></tr></table>" +
            "</body></html>";
        mBasicMap.loadDataWithBaseURL(file.getParent(), contents, "text/html", "UTF-8", null);

        // Wide viewport makes the viewport meta tag take effect, and overview mode starts the page
        // zoomed out to fit its width; built-in zoom was enabled in loadViews.
        WebSettings settings = mBasicMap.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
    }

    /**
     * Mirrors the success path in loadMap: the error text is shown and the WebView is hidden.
     */
    private void showError() {
        mErrorView.setVisibility(View.VISIBLE);
        mBasicMap.setVisibility(View.GONE);
    }
}
