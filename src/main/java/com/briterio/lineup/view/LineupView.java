/*
 * Shows a list of performances in a two-column grid whose first cell spans both columns, and opens
 * the tapped artist's page. setCollection must be called to bind a CursorCollection. It builds an
 * item adapter over that collection, registers this view as its click listener, and wraps it in a
 * slide-in animation adapter. Clicks then come back to onItemClicked. That method reads the
 * performance at the clicked position from the same collection, builds an "artist/<id>" uri from
 * it, and hands the uri to the app to open, with scene-transition options when the platform and
 * context allow.
 */
package com.briterio.lineup.view;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import co.selrania.android.collections.bindable.adapters.BindableRecycleViewAdapter;
import co.selrania.android.collections.collections.observable.CursorCollection;

import com.briterio.base.CoreApp;
import com.briterio.lineup.R;
import com.briterio.performers.model.database.entity.Performance;
import com.briterio.performers.view.ArtistView;

import jp.wasabeef.recyclerview.animators.SlideInDownAnimator;
import jp.wasabeef.recyclerview.animators.adapters.SlideInBottomAnimationAdapter;

public class LineupView extends RecyclerView implements BindableRecycleViewAdapter.ItemClickListener
{
    /**
     * Kept so getLayoutManager can return the grid type without a cast.
     */
    private GridLayoutManager mLayoutManager;
    private CursorCollection<Performance> mCollection;
    private BindableRecycleViewAdapter<Performance> mAdapter;

    public LineupView(@NonNull Context context)
    {
        super(context);
        init(context, null);
    }

    public LineupView(@NonNull Context context, @NonNull AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Both constructors call this. attrs is not read here, so either path produces the same
     * two-column grid.
     */
    private void init(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        mLayoutManager = new GridLayoutManager(context, 2);
        // The first item spans the full width of the grid
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // With five items, position 0 fills the first row alone, and positions 1-2 and 3-4
                // fill the next two rows.
                if (position == 0) {
                    return 2;
                }
                return 1;
            }
        });
        setLayoutManager(mLayoutManager);
        setItemAnimator(new SlideInDownAnimator());
    }

    @Override
    public GridLayoutManager getLayoutManager()
    {
        return mLayoutManager;
    }

    /**
     * Replaces any earlier adapter. The item layout is bound once per performance, and clicks on
     * its views are routed back to onItemClicked.
     */
    public void setCollection(@NonNull final CursorCollection<Performance> collection)
    {
        mCollection = collection;
        mAdapter = new BindableRecycleViewAdapter<>(getContext(), R.layout.performers_view_stagedetail_artist, mCollection);
        mAdapter.setItemClickListener(this);
        final SlideInBottomAnimationAdapter animationAdapter = new SlideInBottomAnimationAdapter(mAdapter);
        setAdapter(animationAdapter);
    }

    @Nullable
    public CursorCollection<Performance> getCollection()
    {
        return mCollection;
    }

    @Override
    public void onItemClicked(@NonNull Object view, int position)
    {
        if (view instanceof ArtistView)
        {
            // Stays null below Lollipop or when the context is not an Activity, so the artist page
            // then opens without a shared-element transition.
            Bundle bundle = null;
            if (getContext() instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                final Pair<View, String> p1 = new Pair<View, String>((ArtistView) view, "artistview");
                // The favorite button is added as a second shared element only when the artist
                // view has one.
                if (((ArtistView)view).getFavoriteBtn() != null)
                {
                    final Pair<View, String> p2 = new Pair<View, String>(((ArtistView) view).getFavoriteBtn(), "favoritebutton");
                    ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation((Activity)getContext(), p1, p2);
                    bundle = activityOptions.toBundle();
                }
                else {
                    ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation((Activity) getContext(), p1);
                    bundle = activityOptions.toBundle();
                }
            }

            CoreApp app = CoreApp.from(getContext());
            // For a performance with id 42, this builds a uri with path "artist/42" and a tracking
            // parameter of "lineup". mCollection is non-null here because clicks only arrive
            // through the adapter created in setCollection.
            Uri uri = app.getUriBuilder()
                    .setPath("artist/" + mCollection.getItem(position).id)
                    .setParam("tracking", "lineup")
                    .build();
            app.open(getContext(), uri, bundle);
        }
    }
}
