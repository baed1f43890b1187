/*
 * Shows the URL from the launching intent's data in a WebView, with a toolbar title from the page,
 * a load progress bar, pull-to-refresh and a menu for back, forward and opening the URL in another
 * app. The chrome client's onShowCustomView puts a full-screen view over the layout and stores it
 * with its callback; hideOverlay reverses this, and both onHideCustomView and onBackPressed call
 * it. Link loads pass through shouldOverrideUrlLoading, which hands .m3u8 streams to the
 * livestream module when present and non-http schemes to other apps. WebView timers follow the
 * activity's pause and resume.
 */
package com.briterio.webview.view;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.briterio.base.CoreApp;
import com.briterio.base.R;
import com.briterio.base.util.StyleUtil;

public class WebviewActivity extends AppCompatActivity {

    /**
     * The layout may lack a progress bar, so every use checks for null.
     */
    @Nullable
    private ProgressBar mProgressBar;

    private MenuItem mMenuOpen;
    private MenuItem mMenuNext;
    private MenuItem mMenuBack;

    /**
     * Used for the first load and by the open menu item; it can be null when the intent has no
     * data.
     */
    private Uri mOriginalUrl;

    private WebView mWebview;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Toolbar mToolbar;
    private ViewGroup mRootView;

    /**
     * Non-null only while a custom full-screen view is shown; onBackPressed uses it to close the
     * overlay first.
     */
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mOriginalUrl = getIntent().getData();

        setContentView(R.layout.webview_activity);

        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            // Adds the status bar amount to the top padding and keeps the other three sides
            // unchanged.
            mToolbar.setPadding(
                    mToolbar.getPaddingLeft(),
                    mToolbar.getPaddingTop() + StyleUtil.getStatusBarPadding(this),
                    mToolbar.getPaddingRight(),
                    mToolbar.getPaddingBottom()
            );
        }

        mProgressBar = findViewById(R.id.progressbar);

        mSwipeRefreshLayout = findViewById(R.id.swiperefresh);
        mWebview = findViewById(R.id.webview);
        mRootView = findViewById(R.id.main_content);

        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The close icon sends android.R.id.home, which onOptionsItemSelected handles by finishing
        // the activity.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_close);

        // The spinner shown by the pull is stopped in onPageFinished.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebview.reload();
            }
        });

        // Web content can be debugged only in a debuggable build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        mWebview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);

                if (mProgressBar != null) {
                    mProgressBar.setProgress(progress);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // Kept so hideOverlay can remove the view and notify the WebView through the
                // callback.
                mCustomView = view;
                mCustomViewCallback = callback;
                view.setVisibility(View.VISIBLE);
                mRootView.addView(view);
                mToolbar.setVisibility(View.GONE);

                WebviewActivity.this.hideSystemUI();
            }

            @Override
            public void onHideCustomView() {
                // Removes the overlay and restores the toolbar and system bars before the default
                // handling.
                WebviewActivity.this.hideOverlay();
                super.onHideCustomView();
            }
        });

        mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        WebSettings settings = mWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        // Pages are always loaded from the network, never from cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);

        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only on API 21 and later, where this setting exists: https pages may load http
            // resources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
                // Stops the pull-to-refresh spinner after any load, not just a refresh.
                mSwipeRefreshLayout.setRefreshing(false);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Delegates to the protected method so subclasses can change URL handling.
                return WebviewActivity.this.shouldOverrideUrlLoading(view, url);
            }
        });

        if (mOriginalUrl != null) {
            mWebview.loadUrl(mOriginalUrl.toString());
        }
    }

    /**
     * Each field is checked and cleared, so calling this again with no overlay only re-shows the
     * toolbar and resets the system bars.
     */
    private void hideOverlay() {
        if (mCustomView != null) {
            mRootView.removeView(mCustomView);
            mCustomView = null;
        }

        if (mCustomViewCallback != null) {
            mCustomViewCallback.onCustomViewHidden();
            mCustomViewCallback = null;
        }

        mToolbar.setVisibility(View.VISIBLE);

        showSystemUI();
    }

    @Override
    public void onBackPressed() {
        // Back first closes a full-screen view, then steps back in page history, and only then
        // leaves the activity.
        if (mCustomView != null) {
            hideOverlay();
            return;
        }

        if (mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenuOpen = menu.add(Menu.NONE, 1, 1, R.string.webview_btn_open);
        mMenuBack = menu.add(Menu.NONE, 2, 2, R.string.webview_btn_back);
        mMenuNext = menu.add(Menu.NONE, 3, 3, R.string.webview_btn_next);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Enabled state is refreshed from the WebView history each time the menu is prepared.
        mMenuBack.setEnabled(mWebview.canGoBack());
        mMenuNext.setEnabled(mWebview.canGoForward());

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.equals(mMenuBack)) {
            mWebview.goBack();
        } else if (item.equals(mMenuNext)) {
            mWebview.goForward();
        } else if (item.equals(mMenuOpen)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the URL the activity was started with, not the page currently shown.
            intent.setData(mOriginalUrl);

            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when the URL was handed elsewhere, false to let the WebView load it. A URL
     * containing ".m3u8" goes to the livestream screen with the URL in the bundle if that module
     * exists; otherwise it loads here. A URL not starting with "http", such as "tel:123", opens in
     * an app that can handle it and closes this activity; "https" URLs also start with "http" and
     * stay in the WebView.
     */
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.contains(".m3u8")) {
            if (CoreApp.from(this).hasModule("com.briterio.livestream")) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                CoreApp.from(this).open(this, CoreApp.from(this).getUriBuilder()
                        .setPath("livestream")
                        .build(), bundle);
                return true;
            }
        } else if (url != null && !url.startsWith("http")) {
            Intent customAppIntent = new Intent(Intent.ACTION_VIEW);
            customAppIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            customAppIntent.setData(Uri.parse(url));

            PackageManager packageManager = view.getContext().getPackageManager();

            // If no activity resolves the intent, the method returns false and the WebView tries
            // the URL itself.
            if (packageManager.resolveActivity(customAppIntent, PackageManager.MATCH_ALL) != null) {
                mWebview.getContext().startActivity(customAppIntent);
                finish();
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebview != null) {
            mWebview.onPause();
            // pauseTimers pauses JavaScript timers for all WebViews in the process, so onResume
            // must resume them.
            mWebview.pauseTimers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mWebview != null) {
            mWebview.onResume();
            mWebview.resumeTimers();
        }
    }

    private void hideSystemUI() {
        // Immersive mode hides status and navigation bars while a custom view is shown; layout
        // flags keep content from jumping when bars reappear.
        getWindow().getDecorView().setSystemUiVisibility(
                        // Do not let system steal click events
                        View.SYSTEM_UI_FLAG_IMMERSIVE |
                        // Keep a stable fullscreen layout
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        // Hide all
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }
    private void showSystemUI() {
        // Keeps the layout flags so content stays in place but brings the status and navigation
        // bars back.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
    }

    public static boolean supportsOpeningInWebview(@Nullable String url) {
        return url == null || !url.contains("youtube.com") && !url.contains("youtu.be");
    }
}
