/*
 * RecyclerView listing the favourite artists' performances from FavoritesDataProvider, rebuilt in
 * full by reload. It loads once in its constructor, then reloads whenever the provider broadcasts
 * to its receiver, which is subscribed only while the view is attached to a window. Each reload
 * closes the previous cursor collection, installs a new adapter and reports the new count to the
 * listener. A tapped row opens artist/[performance id] with a profile tracking parameter.
 */
package com.briterio.profile.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import co.selrania.android.collections.bindable.adapters.BindableRecycleViewAdapter;
import co.selrania.android.collections.collections.observable.CursorCollection;

import com.briterio.base.CoreApp;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.performers.model.database.entity.Performance;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.profile.R;

/**
 * The performances of the favourite artists; a tap opens the artist. It follows the favourites as
 * they change and tells its listener how many there are.
 */
public class FavoritesView extends RecyclerView implements BindableRecycleViewAdapter.ItemClickListener {

    public interface EventListener {
        void onAdapterCountChanged(int count);
    }

    /**
     * Null until setEventListener is called; reloads before that report no count.
     */
    @Nullable
    private EventListener mEventListener;
    @Nullable
    private CursorCollection<Performance> mFavorites;

    /**
     * Any broadcast triggers a full reload; the intent's contents are not read.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    };

    public FavoritesView(@NonNull Context context) {
        this(context, null);
    }

    public FavoritesView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        // The first load runs during construction, before setEventListener can be called, so that
        // first count never reaches a listener.
        reload();
    }

    /**
     * Does not report the current count; the listener hears only from the next reload.
     */
    public void setEventListener(@Nullable EventListener listener) {
        mEventListener = listener;
    }

    private void reload() {
        // The old collection holds an open cursor, so it is closed before being replaced.
        if (mFavorites != null) {
            mFavorites.close();
        }
        mFavorites = DataProviders.from(getContext()).get(FavoritesDataProvider.class).getFavoritePerformances();
        // A new adapter on every reload, bound to the new collection, so positions always index
        // the current mFavorites.
        BindableRecycleViewAdapter<Performance> adapter = new BindableRecycleViewAdapter<>(getContext(), R.layout.performers_view_stagedetail_artist, mFavorites);
        adapter.setItemClickListener(this);
        setAdapter(adapter);
        if (mEventListener != null) {
            mEventListener.onAdapterCountChanged(mFavorites.size());
        }
    }

    @Override
    public void onItemClicked(@NonNull Object view, int position) {
        CoreApp app = CoreApp.from(getContext());
        // A performance with id 42 opens artist/42 with tracking=profile, the performance id that
        // ArtistDetailActivity looks up.
        app.open(getContext(), app.getUriBuilder().setPath("artist/" + mFavorites.getItem(position).id).setParam("tracking", "profile").build());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribing only while attached means changes made while detached cause no reload until
        // the next broadcast after reattaching.
        DataProviders.from(getContext()).get(FavoritesDataProvider.class).subscribeOnArtists(mReceiver);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unsubscribed before super.onDetachedFromWindow, so a detached view no longer reloads.
        DataProviders.from(getContext()).get(FavoritesDataProvider.class).unsubscribeFromArtists(mReceiver);
        super.onDetachedFromWindow();
    }
}
