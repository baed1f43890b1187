/*
 * Builds the artists page from its own layout, which holds a favorites list, an empty-state text
 * with an add button, and a container for the music player module's widget. A listener on the list
 * switches between the list and the empty state whenever its item count changes, and an initial
 * check sets the same state before any change arrives. The add button opens the lineup route,
 * closing the drawer first if it is open.
 */
package com.briterio.profile.view.providers;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briterio.base.CoreApp;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.view.DrawerActivity;
import com.briterio.profile.R;
import com.briterio.profile.view.FavoritesView;

public class FavoritesViewProvider implements IProfileViewProvider
{
    /**
     * Views found in the layout during inflate; the count listener reads them later, so they
     * always refer to the views from the most recent inflate call.
     */
    private FavoritesView    mFavoritesView;
    private TextView         mTxtEmpty;
    private View             mBtnEmpty;
    private ViewGroup        mSpotifyWidgetContainer;

    @Override
    @NonNull
    public CharSequence getPageTitle(@NonNull Context ctx) {
        return ctx.getString(R.string.profile_title_artists);
    }

    @Override
    @NonNull
    public View inflate(@NonNull ViewGroup container)
    {
        final Context context = container.getContext();

        // Inflated without attaching so it can be set up first; it is added to the container at
        // the end, because the pager's destroyItem removes whatever instantiateItem returned.
        final View view = LayoutInflater.from(context).inflate(R.layout.profile_view_myartists, container, false);
        mSpotifyWidgetContainer = ButterKnife.findById(view, R.id.spotify_widget_container);
        mTxtEmpty = ButterKnife.findById(view, R.id.txt_empty);
        mFavoritesView = ButterKnife.findById(view, R.id.favorites);
        mBtnEmpty = ButterKnife.findById(view, R.id.btn_add);

        mBtnEmpty.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Handler delayCall = new Handler();
                int delay = 0;

                // An open drawer is closed and the lineup route is delayed by 250 ms; when the
                // drawer is closed, the route is posted with no delay.
                if ((context instanceof DrawerActivity) && ((DrawerActivity) context).isDrawerOpened()) {
                    delay = 250;
                    ((DrawerActivity) context).closeDrawer();
                }

                delayCall.postDelayed(new Runnable() {
                    public void run() {
                        CoreApp app = (CoreApp) context.getApplicationContext();
                        app.open(context, app.getUriBuilder()
                                .setPath("lineup")
                                .build()
                        );
                    }
                }, delay);
            }
        });

        mFavoritesView.setEventListener(new FavoritesView.EventListener() {
            @Override
            public void onAdapterCountChanged(int count) {
                // A count of zero shows the empty text and add button and hides the list and the
                // music widget area; any other count does the opposite.
                if ( count == 0 )
                {
                    mTxtEmpty.setVisibility(View.VISIBLE);
                    mBtnEmpty.setVisibility(View.VISIBLE);

                    mSpotifyWidgetContainer.setVisibility(View.GONE);
                    mFavoritesView.setVisibility(View.GONE);
                }
                else
                {
                    mTxtEmpty.setVisibility(View.GONE);
                    mBtnEmpty.setVisibility(View.GONE);

                    mSpotifyWidgetContainer.setVisibility(View.VISIBLE);
                    mFavoritesView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Sets the initial state the same way the listener does; a list with no adapter yet counts
        // as non-empty, so the list and widget area stay visible until a count change says
        // otherwise.
        if ( (mFavoritesView.getAdapter() != null)
                && (mFavoritesView.getAdapter().getItemCount() == 0) )
        {
            mTxtEmpty.setVisibility(View.VISIBLE);
            mBtnEmpty.setVisibility(View.VISIBLE);

            mSpotifyWidgetContainer.setVisibility(View.GONE);
            mFavoritesView.setVisibility(View.GONE);
        }
        else
        {
            mTxtEmpty.setVisibility(View.GONE);
            mBtnEmpty.setVisibility(View.GONE);

            mSpotifyWidgetContainer.setVisibility(View.VISIBLE);
            mFavoritesView.setVisibility(View.VISIBLE);
        }

        if ( CoreApp.from(context).hasModule("com.briterio.musicplayer") )
        {
            // The container is passed as the widget's parent, and the returned view is not kept;
            // without the music player module the container stays empty.
            CoreApp.from(context).getWidget(
                    context,
                    "com.briterio.musicplayer",
                    "favorites",
                    mSpotifyWidgetContainer,
                    null);
        }

        container.addView(view);

        return view;
    }

    @Override
    public void onPageSelected() {
        Analytics.getAnalytics().trackMyArtistsView();
    }

    @Override
    @Nullable
    public String getPageAnchor(@NonNull Context ctx)
    {
        return "favouriteslist";
    }
}
