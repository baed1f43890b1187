/*
 * Keeps one process-wide Spotify client that owns the authenticator and tells the rest of the app
 * when the login state changes. Callers get the instance through from(), drive login through
 * getAuthenticator(), and then call notifyLoginStateChanged. That method broadcasts a local intent
 * to receivers registered through subscribe and stores the current authenticated flag in
 * UserPreferences. Then, off the main thread, it adds recommended artists that match the user's
 * followed Spotify artists before it rebuilds the card list.
 */
package com.briterio.spotify.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.briterio.base.model.preferences.UserPreferences;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.cards.model.provider.CardDataProvider;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.spotify.R;
import com.briterio.spotify.model.api.SpotifyAuthenticator;
import com.briterio.spotify.model.playlists.SpotifyApiManager;
import com.briterio.user.model.provider.RecommendationsProvider;

import java.util.ArrayList;
import java.util.List;

public class SpotifyClient {
    /**
     * The class name doubles as the local broadcast action, and INTENT_FILTER matches just this
     * action.
     */
    public static final String ACTION = SpotifyClient.class.getName();
    private static final IntentFilter INTENT_FILTER = new IntentFilter(ACTION);

    private static SpotifyClient sSpotifyClient;

    /**
     * Lazily creates the single instance and keeps the application context, so an Activity passed
     * in is not retained.
     */
    public static SpotifyClient from(@NonNull Context context) {
        if (sSpotifyClient == null ) {
            sSpotifyClient = new SpotifyClient(context.getApplicationContext());
        }
        return sSpotifyClient;
    }

    private Context mContext;
    private String mClientId;
    private SpotifyAuthenticator mSpotifyAuthenticator;

    private SpotifyClient(@NonNull Context context) {
        mContext = context;
        String application = context.getString(R.string.spotify_application);
        mClientId = context.getString(R.string.spotify_clientid);
        String redirecturi = context.getString(R.string.spotify_redirecturi);

        mSpotifyAuthenticator = SpotifyAuthenticator.from(context, application, mClientId, redirecturi);
    }

    public String getClientId() {
        return mClientId;
    }

    @NonNull
    public SpotifyAuthenticator getAuthenticator() {
        return mSpotifyAuthenticator;
    }

    public void notifyLoginStateChanged() {
        Intent intent = new Intent(ACTION);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        UserPreferences.setSpotifyLoggedIn(mContext, mSpotifyAuthenticator.isAuthenticated());

        new AsyncTask<Void,Void,Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Recommendations are added only while authenticated, but the card list is rebuilt
                // in both cases, so a logout also refreshes the cards.
                if( mSpotifyAuthenticator.isAuthenticated() )
                    createRecommendationCards();
                DataProviders.from(mContext).get(CardDataProvider.class).rebuildCardslist();
                return null;
            }
        }.execute();
    }

    private void createRecommendationCards() {
        // Keeps local artists whose Spotify id is non-empty and appears in the followed list. For
        // example, local artists id 3 with Spotify id "x" and id 5 with none, followed ["x","y"],
        // give [3], which is added under the spotify_recommended tag.
        List<String> followedArtists = DataProviders.from(mContext).get(SpotifyApiManager.class).fetchFollowedArtists();
        List<Integer> artistIds = new ArrayList<>();
        for( Artist artist : DataProviders.from(mContext).get(ArtistDataProvider.class).getAll() ) {
            if (!TextUtils.isEmpty(artist.spotify_artist_id) && followedArtists.contains(artist.spotify_artist_id))
                artistIds.add(artist.id);
        }
        DataProviders.from(mContext).get(RecommendationsProvider.class).addArtistIds(artistIds, "spotify_recommended");
    }

    public void subscribe(@NonNull BroadcastReceiver broadcastReceiver ) {
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, INTENT_FILTER);
    }

    /**
     * Pass the same receiver instance that was given to subscribe.
     */
    public void unsubscribe(@NonNull BroadcastReceiver broadcastReceiver ) {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
    }
}
