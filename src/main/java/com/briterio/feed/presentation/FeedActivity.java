/*
 * Shows the card feed under a collapsing app bar and drives its refresh and update cycle. On
 * creation the app bar first fills the screen with the list hidden; after 750 ms the bar shrinks
 * to its content and the list animates in. After 1500 ms the tutorial may appear and, when a
 * network connection exists, a background refresh starts. Card updates arrive through
 * mUpdateReceiver, which is subscribed to CardDataProvider in onResume and unsubscribed in
 * onPause; each update stops the refresh spinner and tells the list to update. As the app bar
 * scrolls, onOffsetChanged swaps between large and small toolbar icons and fades the title in or
 * out.
 */
package com.briterio.feed.presentation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.transition.ChangeBounds;
import android.support.transition.Fade;
import android.support.transition.Slide;
import android.support.transition.TransitionManager;
import android.support.transition.TransitionSet;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Pair;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import co.selrania.android.utils.network.ConnectivityUtils;

import com.briterio.base.CoreApp;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.view.BriterioSnackbar;
import com.briterio.base.view.DrawerActivity;
import com.briterio.cards.model.provider.CardDataProvider;
import com.briterio.feed.R;
import com.briterio.feed.util.PropagatingTransition;
import com.briterio.feed.view.FeedListView;
import com.briterio.search.view.SearchActivity;
import com.briterio.tutorial.view.TutorialView;

import java.util.ArrayList;
import java.util.List;

public class FeedActivity extends DrawerActivity implements SwipeRefreshLayout.OnRefreshListener, AppBarLayout.OnOffsetChangedListener {

    private FeedListView feedlist;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TutorialView mTutorialView;
    private CoordinatorLayout mCoordinatorLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private ImageView mSearchBtn;
    private ImageView mPracticalBtn;
    private AppBarLayout mAppBarLayout;

    /**
     * Key passed to showTutorialIfNecessary to identify the feed tutorial.
     */
    private static final String TUTORIAL_FEED = "TUTORIAL_FEED";

    /**
     * Each broadcast from CardDataProvider runs onCardsUpdated, which is the only place the
     * spinner from the initial refresh in onCreate is turned off.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onCardsUpdated();
        }
    };

    /**
     * Guards onResume against subscribing mUpdateReceiver twice; onPause sets it back to false
     * after unsubscribing.
     */
    private boolean mIsSubscribed = false;
    /**
     * Set in onCreate, read and then cleared in onResume, so only the first resume after creation
     * skips updateCardslist.
     */
    private boolean mShouldSkipRebuild;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView add content,
        // and FEATURE_ACTIVITY_TRANSITIONS exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feed_activity);

        mSwipeRefreshLayout = findViewById(R.id.swiperefresh);
        feedlist = findViewById(R.id.feedlist);
        mCoordinatorLayout = findViewById(R.id.coordinatorLayout);
        mTutorialView = findViewById(R.id.tutorialView);
        mAppBarLayout = findViewById(R.id.appBarLayout);
        mCollapsingToolbarLayout = findViewById(R.id.collapsingToolbarLayout);
        mCollapsingToolbarLayout.setContentScrimResource(R.drawable.titlebar_container);
        mCollapsingToolbarLayout.setStatusBarScrimResource(R.drawable.titlebar_container);
        // mToolbarTitle is an inherited field; onOffsetChanged fades it in and out.
        mToolbarTitle = findViewById(R.id.txt_toolbar_title);
        mSearchBtn = findViewById(R.id.btn_search);
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch(v);
            }
        });

        mPracticalBtn = findViewById(R.id.btn_practical);
        mPracticalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPractical(v);
            }
        });

        // The app bar starts at full-screen height so it covers the screen while the list is
        // hidden.
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
        mAppBarLayout.setLayoutParams(params);

        feedlist.setVisibility(View.GONE);
        // setLayoutParams only requests a new layout, so the bounds that beginDelayedTransition
        // captures are still the full-screen ones, and the 500 ms ChangeBounds animates the shrink
        // to WRAP_CONTENT.
        mAppBarLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                ChangeBounds changeBounds = new ChangeBounds();
                changeBounds.setDuration(500L);

                CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT);
                mAppBarLayout.setLayoutParams(params);

                TransitionManager.beginDelayedTransition(mCoordinatorLayout, changeBounds);
                feedlist.setVisibility(View.VISIBLE);

                // With the list now visible, a fade-in plus a slide from the bottom runs over it
                // for 500 ms.
                new PropagatingTransition(feedlist, null, new TransitionSet()
                    .addTransition(new Fade(Fade.IN).setInterpolator(new Interpolator() {
                        @Override
                        public float getInterpolation(float input) {
                            // Delays and speeds up the fade: input 0.25 gives 0, 0.5 gives 0.5 and
                            // 0.75 gives 1. Inputs below 0.25 give negative values and inputs
                            // above 0.75 give values above 1.
                            return (input - .25f) * 2f;
                        }
                    }))
                    .addTransition(new Slide(Gravity.BOTTOM)), 500L)
                    .start();
            }
        }, 750L);

        mTutorialView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTutorialView.showTutorialIfNecessary(TUTORIAL_FEED, getTutorialFeedPages());
                // Tracks the view only when showTutorialIfNecessary actually made the tutorial
                // visible.
                if (mTutorialView.getVisibility() == View.VISIBLE) {
                    // Track tutorial view
                    Analytics.getAnalytics().trackTutorialView("newsfeed");
                }
            }
        }, 1500L);

        mSwipeRefreshLayout.setOnRefreshListener(this);

        // We don't want to rebuild the cards on resume the first time
        mShouldSkipRebuild = true;
        // The initial refresh is skipped entirely when offline, so the spinner is never shown in
        // that case.
        if (ConnectivityUtils.hasNetworkConnection(this)) {
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            mSwipeRefreshLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    mSwipeRefreshLayout.setRefreshing(true);
                                }
                            });
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            CoreApp.from(FeedActivity.this).refresh(true);
                            return null;
                        }

                        // Nothing resets the spinner here; onCardsUpdated turns it off when the
                        // provider broadcasts an update.
                        @Override
                        protected void onPostExecute(Void result) {
                        }

                    }.execute();
                }
            }, 1500L);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Added here and removed in onPause, so icon and title changes only happen while the
        // activity is resumed.
        mAppBarLayout.addOnOffsetChangedListener(this);
        CoreApp.from(this).announceMenuitemChange("com.briterio.feed");
        if (!mIsSubscribed) {
            CardDataProvider cardProvider = DataProviders.from(this).get(CardDataProvider.class);
            cardProvider.subscribe(mUpdateReceiver);
            mIsSubscribed = true;
        }
        // Later resumes rebuild the card list on a plain worker thread so the UI thread is not
        // blocked.
        if (!mShouldSkipRebuild) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DataProviders.from(FeedActivity.this).get(CardDataProvider.class).updateCardslist();
                }
            }).start();
        }
        // Cleared on every resume, so only the first resume is skipped.
        mShouldSkipRebuild = false;

        Analytics.getAnalytics().trackNewsFeedView();
    }

    /**
     * Called by the pull-to-refresh gesture. When offline it stops the spinner at once and shows a
     * snackbar. Otherwise it refreshes in the background, and onPostExecute stops the spinner, so
     * here the spinner does not wait for the update broadcast.
     */
    @Override
    public void onRefresh() {
        if (!ConnectivityUtils.hasNetworkConnection(this)) {
            mSwipeRefreshLayout.setRefreshing(false);
            BriterioSnackbar.showInternetSnackBar(mSwipeRefreshLayout);
        } else {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {

                    CoreApp.from(FeedActivity.this).refresh(true);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }

            }.execute();
        }
    }

    @Override
    protected void onPause() {
        // Mirrors onResume; resetting mIsSubscribed makes the next onResume subscribe again.
        mAppBarLayout.removeOnOffsetChangedListener(this);
        DataProviders.from(this).get(CardDataProvider.class).unsubscribe(mUpdateReceiver);
        mIsSubscribed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        feedlist.close();
    }

    private void onCardsUpdated() {
        mSwipeRefreshLayout.setRefreshing(false);
        feedlist.onCardsUpdated();
    }

    /**
     * Sends the centre of the tapped view, in window coordinates, as cx and cy. For example, a
     * 48×48 view at (100, 40) gives cx = 124 and cy = 64. The screen is opened through the app's
     * "practical" URI.
     */
    private void openPractical(final View v) {
        CoreApp app = CoreApp.from(this);
        Bundle extras = new Bundle();
        int[] location = new int[2];
        v.getLocationInWindow(location);
        extras.putInt("cx", location[0] + v.getWidth() / 2);
        extras.putInt("cy", location[1] + v.getHeight() / 2);
        app.open(this, app.getUriBuilder().setPath("practical").build(), extras);
    }

    /**
     * Passes the same cx/cy centre point as openPractical, but starts SearchActivity directly.
     */
    private void openSearch(final View v) {
        Intent intent = new Intent(this, SearchActivity.class);

        Bundle extras = new Bundle();
        int[] location = new int[2];
        v.getLocationInWindow(location);
        extras.putInt("cx", location[0] + v.getWidth() / 2);
        extras.putInt("cy", location[1] + v.getHeight() / 2);

        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * The item id is looked up as a view id, so the centre sent on is that of the layout button
     * with the same id.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.btn_practical) {
            openPractical(findViewById(item.getItemId()));
            return true;
        }
        if (item.getItemId() == R.id.btn_search) {
            openSearch(findViewById(item.getItemId()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The visible bar height is the height plus verticalOffset, where the offset is zero or
        // negative. For example, with a height of 600 and a minimum height of 112 the threshold is
        // 224: an offset of -400 gives 200, so the small icons are used and the title is shown,
        // while -300 gives 300, so the big icons are used and the title is hidden.
        if ((mCollapsingToolbarLayout.getHeight() + verticalOffset) < (2 * ViewCompat.getMinimumHeight(mCollapsingToolbarLayout))) {
            mSearchBtn.setImageResource(R.drawable.ico_search_android);
            mPracticalBtn.setImageResource(R.drawable.ico_practical_android);
            mToolbarTitle.animate().alpha(1.0f);
        } else {
            mSearchBtn.setImageResource(R.drawable.ico_search_big_android);
            mPracticalBtn.setImageResource(R.drawable.ico_practical_big_android);
            mToolbarTitle.animate().alpha(0.0f);
        }
    }

    /**
     * Builds ten title/body pairs from string resources, in order, for the feed tutorial.
     */
    public Pair<CharSequence, CharSequence>[] getTutorialFeedPages() {
        List<Pair<CharSequence, CharSequence>> pages = new ArrayList<>();
        pages.add(Pair.<CharSequence, CharSequence>create(getString(R.string.home_tutorial_title_1), getString(R.string.home_tutorial_body_1)));
        pages.add(Pair.<CharSequence, CharSequence>create(getString(R.string.home_tutorial_title_2), getString(R.string.home_tutorial_body_2)));
        pages.add(Pair.<CharSequence, CharSequence>create(getString(R.string.home_tutorial_title_3), getString(R.string.home_tutorial_body_3)));
        pages.add(Pair.<CharSequence, CharSequence>create(getString(R.string.home_tutorial_title_4), getString(R.string.home_tutorial_body_4)));
        pages.add(Pair.<CharSequence, CharSequence>create(getString(R.string.home_tutorial_title_5), getString(R.string.home_tutorial_body_5)));
        pages.add(Pair.<CharSequence, CharSequence>create(getString(R.string.home_tutorial_title_6), getString(R.string.home_tutorial_body_6)));
        pages.add(Pair.<CharSequence, CharSequence>create(getString(R.string.home_tutorial_title_7), getString(R.string.home_tutorial_body_7)));
        pages.add(Pair.<CharSequence, CharSequence>create(getString(R.string.home_tutorial_title_8), getString(R.string.home_tutorial_body_8)));
        pages.add(Pair.<CharSequence, CharSequence>create(getString(R.string.home_tutorial_title_9), getString(R.string.home_tutorial_body_9)));
        pages.add(Pair.<CharSequence, CharSequence>create(getString(R.string.home_tutorial_title_10), getString(R.string.home_tutorial_body_10)));

        // The raw Pair array is needed because Java cannot create a generic array directly.
        return pages.toArray(new Pair[pages.size()]);
    }
}
