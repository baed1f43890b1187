/*
 * Heart toggle that shows and changes whether the bound artist id is a favorite, stored through
 * FavoritesDataProvider. Its selected state mirrors the provider. It is loaded on bind, on attach
 * and whenever the subscribed receiver fires. A click flips the state and persists it through
 * favorite(), which also adds or removes reminders, may add related-artist recommendations and may
 * rebuild the card list on a background task. The click then reports an analytics event whose
 * screen name comes from the tracking label.
 */
package com.briterio.performers.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.collections.bindable.view.IBindableView;

import com.briterio.base.analytics.Analytics;
import com.briterio.base.analytics.BriterioAnalytics;
import com.briterio.cards.model.provider.CardDataProvider;
import com.briterio.performers.R;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.performers.model.provider.ReminderDataProvider;
import com.briterio.user.model.provider.RecommendationsProvider;

/**
 * A button to add a performer to the favorites
 */
public class FavoriteButton extends android.widget.ImageButton implements IBindableView<Artist>, View.OnClickListener {

    /**
     * Arguments accepted by setType; any other value leaves the current image.
     */
    public static final int TYPE_COLOR = 0;
    public static final int TYPE_WHITE = 1;
    public static final int TYPE_SMALL = 2;
    public static final int TYPE_CARD_COLOR = 3;

    private FavoritesDataProvider mFavoritesDataProvider;

    /**
     * When false, toggling skips the card list rebuild. It is set through rebuildCardsOnToggle.
     */
    private boolean mAllowCardRebuilding = true;

    /**
     * Stays 0 until bind, so state loaded on attach before a bind is for id 0.
     */
    private int mArtistId;

    /**
     * Set by the host view. The label selects the analytics screen name and the action is passed
     * through unchanged, possibly null.
     */
    private String mTrackingAction, mTrackingLabel;

    /**
     * Registered with the favorites provider while attached, so a change made elsewhere refreshes
     * the heart.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, Intent intent) {
            loadFavoritedState();
        }
    };




    public FavoriteButton(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public FavoriteButton(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    /**
     * Initializes this view
     */
    private void init( @NonNull Context context, @Nullable AttributeSet attrs ) {
        // Listen to click events
        setOnClickListener(this);

        // Set the minimum size
        setMinimumWidth( (int)ScreenUtils.dp2px(context, 48) );
        // 48 dp in both directions keeps a minimum touch area even for the small heart.
        setMinimumHeight( (int)ScreenUtils.dp2px(context, 48) );

        // We do not want a background
        //noinspection deprecation
        setBackgroundDrawable(null);

        // The provider is fetched once here and used by every later state read and write.
        mFavoritesDataProvider = com.briterio.base.model.provider.DataProviders.from(context).get(FavoritesDataProvider.class);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // By default set the regular image resource
        setImageResource( R.drawable.ico_heart_white );
    }


    @Override
    public void bind( @NonNull Artist item ) {
        bind( item.id );
    }

    /**
     * Binds the artist with the given id
     */
    public void bind( @NonNull int artistId ) {
        // Refreshes the heart at once, so a recycled button does not show the previous artist's
        // state.
        mArtistId = artistId;
        loadFavoritedState();
    }


    /**
     * Sets the button type to the given type
     */
    public void setType( int type ) {
        switch ( type ) {
            case TYPE_COLOR:
                setImageResource(R.drawable.ico_heart_color);
                break;
            case TYPE_WHITE:
                setImageResource(R.drawable.ico_heart_white);
                break;
            case TYPE_SMALL:
                setImageResource(R.drawable.ico_heart_small);
                break;
            case TYPE_CARD_COLOR:
                setImageResource( R.drawable.ico_heart_card_color );
                break;
        }
    }


    public void rebuildCardsOnToggle( boolean yes ) {
        mAllowCardRebuilding = yes;
    }

    public void setTrackingInfo( @Nullable String action, @Nullable String label ) {
        mTrackingAction = action;
        mTrackingLabel = label;
    }


    public void favorite( boolean favorite ) {
        // The selection is updated before persisting, so the heart changes even while the provider
        // work runs.
        setSelected( favorite );
        mFavoritesDataProvider.setFavorited( mArtistId, favorite );

        if(favorite) {
            //Create the reminder
            com.briterio.base.model.provider.DataProviders.from(getContext()).get(ReminderDataProvider.class).createReminders( mArtistId );

            //Create the recommendation
            if(com.briterio.base.CoreApp.from(getContext()).hasModule("com.briterio.spotify")) {
                // Recommendations are added only when the "com.briterio.spotify" module is present
                // and the stored artist has related artists.
                ArtistDataProvider artistDataProvider = com.briterio.base.model.provider.DataProviders.from(getContext()).get(ArtistDataProvider.class);

                Artist artist = artistDataProvider.find( String.valueOf(mArtistId) );

                if(artist != null && artist.related_artists != null && !artist.related_artists.isEmpty()) {
                    RecommendationsProvider recommendationsProvider = com.briterio.base.model.provider.DataProviders.from(getContext()).get(RecommendationsProvider.class);
                    recommendationsProvider.addArtistIds(artist.related_artists, "spotify_suggestions", artist.name);
                }
            }

        } else {
            //Remove the reminder
            com.briterio.base.model.provider.DataProviders.from(getContext()).get(ReminderDataProvider.class).removeReminders(mArtistId);
        }

        // The context is captured first and the rebuild runs in doInBackground, off the UI thread.
        if ( mAllowCardRebuilding ) {
            final Context context = getContext();
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    com.briterio.base.model.provider.DataProviders.from(context).get(CardDataProvider.class).rebuildCardslist();
                    return null;
                }
            }.execute();
        }
    }

    private void loadFavoritedState() {
        // The selected state is the only visual sign of favorite status here.
        setSelected( mFavoritesDataProvider.isFavorited( mArtistId ) );
    }


    @Override
    public void onClick(View v) {
        // The new value is the opposite of what is shown now, so the shown state must match the
        // provider before a click.
        boolean favorite = !isSelected();
        favorite( favorite );

        // No tracking label falls back to the default screen
        String label = mTrackingLabel != null ? mTrackingLabel : "";

        if ( favorite ) {
            int screen;
            // The label becomes an index 0 to 9, with -1 for an unknown or empty label.
            switch ( label ) {
                case "suggestion-card":
                    screen = 0;
                    break;
                case "recommendation-card":
                    screen = 1;
                    break;
                case "intake":
                    screen = 2;
                    break;
                case "bio":
                    screen = 3;
                    break;
                case "lineup":
                    screen = 4;
                    break;
                case "schedule":
                    screen = 5;
                    break;
                case "favouritesectiontwirl":
                    screen = 6;
                    break;
                case "profile":
                    screen = 7;
                    break;
                case "minischedule":
                    screen = 8;
                    break;
                case "facebook-card":
                    screen = 9;
                    break;
                default:
                    screen = -1;
                    break;
            }

            BriterioAnalytics.ArtistFavouritedScreenName screenName;
            switch ( screen ) {
                case 0:
                    screenName = BriterioAnalytics.ArtistFavouritedScreenName.SUGGESTION_CARD;
                    break;
                case 1:
                    screenName = BriterioAnalytics.ArtistFavouritedScreenName.RECOMMENDATION_CARD;
                    break;
                case 2:
                    screenName = BriterioAnalytics.ArtistFavouritedScreenName.INTAKE;
                    break;
                case 3:
                    screenName = BriterioAnalytics.ArtistFavouritedScreenName.BIO;
                    break;
                case 4:
                    screenName = BriterioAnalytics.ArtistFavouritedScreenName.LINEUP;
                    break;
                case 5:
                    screenName = BriterioAnalytics.ArtistFavouritedScreenName.SCHEDULE;
                    break;
                case 6:
                    screenName = BriterioAnalytics.ArtistFavouritedScreenName.FAVOURITESECTIONTWIRL;
                    break;
                case 7:
                    screenName = BriterioAnalytics.ArtistFavouritedScreenName.PROFILE;
                    break;
                case 8:
                    screenName = BriterioAnalytics.ArtistFavouritedScreenName.MINISCHEDULE;
                    break;
                default:
                    // Index 9 ("facebook-card") and -1 both fall to this default, so any unlisted
                    // label is reported as FACEBOOK_CARD.
                    screenName = BriterioAnalytics.ArtistFavouritedScreenName.FACEBOOK_CARD;
                    break;
            }

            Analytics.getAnalytics().trackArtistFavourited(mTrackingAction, screenName );
        } else {
            int screen;
            // Same label-to-index mapping as the favourite branch, but it feeds the unfavourited
            // enum.
            switch ( label ) {
                case "suggestion-card":
                    screen = 0;
                    break;
                case "recommendation-card":
                    screen = 1;
                    break;
                case "intake":
                    screen = 2;
                    break;
                case "bio":
                    screen = 3;
                    break;
                case "lineup":
                    screen = 4;
                    break;
                case "schedule":
                    screen = 5;
                    break;
                case "favouritesectiontwirl":
                    screen = 6;
                    break;
                case "profile":
                    screen = 7;
                    break;
                case "minischedule":
                    screen = 8;
                    break;
                case "facebook-card":
                    screen = 9;
                    break;
                default:
                    screen = -1;
                    break;
            }

            BriterioAnalytics.ArtistUnfavouritedScreenName screenName;
            switch ( screen ) {
                case 0:
                    screenName = BriterioAnalytics.ArtistUnfavouritedScreenName.SUGGESTION_CARD;
                    break;
                case 1:
                    screenName = BriterioAnalytics.ArtistUnfavouritedScreenName.RECOMMENDATION_CARD;
                    break;
                case 2:
                    screenName = BriterioAnalytics.ArtistUnfavouritedScreenName.INTAKE;
                    break;
                case 3:
                    screenName = BriterioAnalytics.ArtistUnfavouritedScreenName.BIO;
                    break;
                case 4:
                    screenName = BriterioAnalytics.ArtistUnfavouritedScreenName.LINEUP;
                    break;
                case 5:
                    screenName = BriterioAnalytics.ArtistUnfavouritedScreenName.SCHEDULE;
                    break;
                case 6:
                    screenName = BriterioAnalytics.ArtistUnfavouritedScreenName.FAVOURITESECTIONTWIRL;
                    break;
                case 7:
                    screenName = BriterioAnalytics.ArtistUnfavouritedScreenName.PROFILE;
                    break;
                case 8:
                    screenName = BriterioAnalytics.ArtistUnfavouritedScreenName.MINISCHEDULE;
                    break;
                default:
                    // As above, unknown labels and "facebook-card" both end up here.
                    screenName = BriterioAnalytics.ArtistUnfavouritedScreenName.FACEBOOK_CARD;
                    break;
            }

            Analytics.getAnalytics().trackArtistUnfavourited( mTrackingAction, screenName );
        }
    }



    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Make sure the favorites are set correctly

        // Subscribe on receiving artists
        mFavoritesDataProvider.subscribeOnArtists( mReceiver );

        // Loaded after subscribing, so a change made while the button was detached is picked up.
        loadFavoritedState();
    }


    @Override
    protected void onDetachedFromWindow() {
        // Unsubscribes before the base detach so the receiver does not outlive the attachment.
        mFavoritesDataProvider.unsubscribeFromArtists( mReceiver );

        super.onDetachedFromWindow();
    }


}
