/*
 * Debounces search input from the SearchActivity. Each query change stores the text and restarts a
 * 500 ms timer on a Handler. When the timer fires with at least two characters, the view's results
 * are cleared and refilled from the artist, POI and practical data providers. onViewAttached must
 * run before onQueryChanged, since it creates the Handler and looks up the providers.
 */
package com.briterio.search.presenter;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.presenter.Presenter;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.pois.model.provider.PoiDataProvider;
import com.briterio.practical.model.provider.PracticalDataProvider;
import com.briterio.search.view.SearchActivity;

/**
 * Presenter to be attached to the {@link SearchActivity}.
 */
public class SearchPresenter extends Presenter<SearchActivity> {

    private String mLatestQuery;
    private Handler mHandler;
    private Runnable mThrottleRunnable = new Runnable() {
        @Override
        public void run() {
            SearchActivity view = getView();
            if (view == null) {
                return;
            }

            if (TextUtils.isEmpty(mLatestQuery)) {
                return;
            }

            // A one-character query does nothing, so results from the previous search stay shown.
            if (mLatestQuery.length() < 2) {
                return;
            }

            performSearch(mLatestQuery);
        }
    };
    private ArtistDataProvider mArtistDataProvider;
    private PoiDataProvider mPoiDataProvider;
    private PracticalDataProvider mPracticalDataProvider;

    @Override
    protected void onViewAttached(@NonNull SearchActivity newView) {
        super.onViewAttached(newView);

        // The no-argument Handler uses the current thread's Looper, so the throttled search runs
        // on the thread that attached the view.
        mHandler = new Handler();

        mArtistDataProvider = DataProviders.from(newView).get(ArtistDataProvider.class);
        mPoiDataProvider = DataProviders.from(newView).get(PoiDataProvider.class);
        mPracticalDataProvider = DataProviders.from(newView).get(PracticalDataProvider.class);
    }

    public void onQueryChanged(@NonNull String query) {
        mLatestQuery = query;
        // Dropping the pending run restarts the delay, so only the last query of a burst is
        // searched. For example, typing "ab" and then "abc" within 500 ms searches only "abc".
        mHandler.removeCallbacks(mThrottleRunnable);
        mHandler.postDelayed(mThrottleRunnable, 500);
    }

    private void performSearch(@NonNull String query) {
        SearchActivity view = getView();
        if (view == null) {
            return;
        }

        // Clearing first keeps results from an earlier query from mixing with the three new result
        // sets.
        view.clearResults();

        view.addArtistResults(mArtistDataProvider.search(query));
        view.addPoiResults(mPoiDataProvider.search(query));
        view.addPracticalResults(mPracticalDataProvider.search(query));
    }

}
