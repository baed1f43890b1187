/*
 * Heart toggle for one POI id. bind records the id and loads the POI's favorited state from
 * FavoritesDataProvider into the view's selected state. A click flips that state, saves it,
 * optionally rebuilds the card list on a background task, and reports an analytics event. While
 * attached to a window, the button listens for the provider's POI favorites broadcasts and reloads
 * its state on each one, so several buttons for the same POI stay in agreement. In layout-editor
 * preview the provider is never fetched.
 */
package com.briterio.pois.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.collections.bindable.view.IBindableView;

import com.briterio.base.R;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.cards.model.provider.CardDataProvider;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.pois.model.database.entity.Poi;

public class FavoriteButton extends ImageButton implements IBindableView<Poi>, View.OnClickListener {

    /**
     * Left null in layout-editor preview.
     */
    private FavoritesDataProvider mFavoritesDataProvider;

    /**
     * setType maps each of these three values to a heart drawable. Any other value leaves the
     * current image unchanged.
     */
    public static final int TYPE_COLOR = 0;
    public static final int TYPE_WHITE = 1;
    public static final int TYPE_SMALL = 2;

    /**
     * 0 until bind is called.
     */
    private int mId;
    private String mTrackingCategory;
    private String mTrackingLabel;

    /**
     * When true, every favorite change also rebuilds the card list.
     */
    private boolean mAllowCardRebuilding = true;

    public FavoriteButton(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public FavoriteButton(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        setOnClickListener(this);
        // 48 dp minimum in both directions, with no background drawable.
        setMinimumWidth((int) ScreenUtils.dp2px(context, 48));
        setMinimumHeight((int) ScreenUtils.dp2px(context, 48));
        setBackgroundDrawable(null);

        if (!isInEditMode()) {
            mFavoritesDataProvider = DataProviders.from(context).get(FavoritesDataProvider.class);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The white heart is the default image until setType chooses another.
        setImageResource(R.drawable.ico_heart_white);
    }

    @Override
    public void bind(@NonNull Poi poi) {
        bind(poi.id);
    }

    public void bind(@NonNull int id) {
        mId = id;
        // The selected state mirrors the stored favorite for this id.
        loadFavoritedState();
    }

    public void setType(int type) {
        switch (type) {
            case TYPE_COLOR:
                setImageResource(R.drawable.ico_heart_color);
                break;
            case TYPE_WHITE:
                setImageResource(R.drawable.ico_heart_white);
                break;
            case TYPE_SMALL:
                setImageResource(R.drawable.ico_heart_small);
                break;
        }
    }

    public void rebuildCardsOnToggle(boolean allow) {
        mAllowCardRebuilding = allow;
    }

    /**
     * Analytics - sets tracking info for Favorite button
     */
    public void setTrackingInfo(@Nullable String label) {
        mTrackingLabel = label;
    }

    public void favorite(boolean isFavorite) {
        // The selected state changes before the save, so the icon updates immediately.
        setSelected(isFavorite);
        mFavoritesDataProvider.setFavoritedPoi(mId, isFavorite);

        // Rebuild card list if allowed
        if (mAllowCardRebuilding) {
            // The card list is rebuilt on an AsyncTask background thread rather than on the UI
            // thread.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    DataProviders.from(getContext()).get(CardDataProvider.class).rebuildCardslist();
                    return null;
                }
            }.execute();
        }
    }

    private void loadFavoritedState() {
        setSelected(mFavoritesDataProvider.isFavoritedPoi(mId));
    }

    @Override
    public void onClick(View v) {
        // The next state is the opposite of what is shown now: a selected heart means this click
        // removes the favorite.
        boolean shouldFavorite = !isSelected();

        favorite(shouldFavorite);

        /*
		 * Tracking
		 */
        // If user wants to add to favpois:
        if (shouldFavorite) {
            // The label is whatever setTrackingInfo last set, or null if it was never called.
            Analytics.getAnalytics().trackPoiFavourited(mTrackingLabel);
        } else {
            Analytics.getAnalytics().trackPoiUnfavourited(mTrackingLabel);
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads on every broadcast, whichever POI changed.
            loadFavoritedState();
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isInEditMode()) {
            // The receiver is registered only while the view is attached. The detach below removes
            // it, so the two calls stay paired.
            mFavoritesDataProvider.subscribeOnPois(mReceiver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode()) {
            mFavoritesDataProvider.unsubscribeFromPois(mReceiver);
        }

        super.onDetachedFromWindow();
    }
}
