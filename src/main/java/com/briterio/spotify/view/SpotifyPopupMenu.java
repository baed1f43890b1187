/*
 * A popup menu for a track or an artist whose items are rebuilt from the public fields on every
 * show. Callers set trackId, artistId and createPlaylist, with names for the labels, before
 * calling show. A click either opens a spotify: URI with ACTION_VIEW or runs
 * SpotifyApiManager.createFestivalPlaylist on a background thread.
 */
package com.briterio.spotify.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.briterio.base.model.provider.DataProviders;
import com.briterio.spotify.R;
import com.briterio.spotify.model.playlists.SpotifyApiManager;

/**
 * The "more" menu of a track or an artist: open it in Spotify, or put the festival's playlist in
 * the user's Spotify when createPlaylist is set.
 */
public class SpotifyPopupMenu extends PopupMenu implements PopupMenu.OnMenuItemClickListener {

    @Nullable
    public String artistId;
    @Nullable
    public String artistName;
    @Nullable
    public String trackId;
    @Nullable
    public String trackName;
    /**
     * Any nonzero value adds the create-playlist item; zero leaves it out.
     */
    public int createPlaylist;
    @Nullable
    public String trackingClass;

    private final Context mContext;

    public SpotifyPopupMenu(@NonNull Context context, @NonNull View anchor) {
        super(context, anchor);
        mContext = context;
        setOnMenuItemClickListener(this);
    }

    @Override
    public void show() {
        // Clearing first stops repeated show calls from stacking duplicate items.
        getMenu().clear();
        if (trackId != null) getMenu().add(0, 1, 0, mContext.getString(R.string.spotify_open_track, trackName));
        if (artistId != null) getMenu().add(0, 2, 0, mContext.getString(R.string.spotify_open_artist, artistName));
        if (createPlaylist != 0) getMenu().add(0, 3, 0, R.string.spotify_create_playlist);
        super.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Item ids 1, 2 and 3 are the track, artist and playlist items added in show.
        if (item.getItemId() == 3) {
            // The playlist work runs off the main thread, and its result is not passed back to the
            // menu.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    DataProviders.from(mContext).get(SpotifyApiManager.class).createFestivalPlaylist();
                    return null;
                }
            }.execute();
        } else {
            // Any id other than 1 or 3 builds an artist URI from artistId.
            String uri = item.getItemId() == 1 ? "spotify:track:" + trackId : "spotify:artist:" + artistId;
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        }
        return true;
    }
}
