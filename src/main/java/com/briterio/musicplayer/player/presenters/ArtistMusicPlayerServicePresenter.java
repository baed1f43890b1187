/*
 * Supplies one artist's tracks, found by id in the artist data provider, to the shared player
 * presenter. onCreate subscribes to the provider and onStop unsubscribes, so onCreate must run
 * first. Each provider broadcast reloads the artist and calls notifyDataChanged. getData loads
 * lazily and caches the result. The data id joins a fixed prefix with the artist name, so service
 * events for other lists are ignored.
 */
package com.briterio.musicplayer.player.presenters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.provider.ArtistDataProvider;

public class ArtistMusicPlayerServicePresenter extends BaseMusicPlayerServicePresenter {
    private String mArtistId;
    private String mArtistName;
    private ArtistDataProvider mDataProvider;

    private Context mContext;
    private final boolean mAutoplay;

    private MusicTrack[] mData;


    public ArtistMusicPlayerServicePresenter(@NonNull String id, @NonNull String artist, boolean autoplay) {
        super();

        this.mArtistId = id;
        this.mArtistName = artist;
        mAutoplay = autoplay;
    }

    @Override
    public void onCreate(@NonNull Context context) {
        super.onCreate(context);

        mContext = context.getApplicationContext();
        mDataProvider = DataProviders.from(mContext).get(ArtistDataProvider.class);
        mDataProvider.subscribe(mReceiver);
    }

    @Override
    public void onStop() {
        mDataProvider.unsubscribe(mReceiver);

        super.onStop();
    }

    public void reloadData() {
        final Artist artist = mDataProvider.find(mArtistId);

        MusicTrack[] tracks = null;
        if(artist != null) {
            // Copies the artist's track list into an array of exactly its size.
            tracks = artist.tracks.toArray(new MusicTrack[artist.tracks.size()]);
        }

        if(tracks != null) {
            mData = tracks;

            // mData is set before onPlay, so the getData call inside onPlay sees the tracks
            // instead of reloading. With autoplay on, every successful reload sends a play
            // command, and that includes the first lazy load from getData.
            if(mAutoplay) {
                onPlay();
            }

        } else {
            // An unknown artist gives an empty array, not null, and getData retries the lookup on
            // its next call because the array is empty.
            mData = new MusicTrack[0];
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadData();
            notifyDataChanged();
        }
    };

    @Nullable
    public MusicTrack[] getData() {
        if(mData == null || mData.length == 0) {
            reloadData();
        }

        return mData;
    }

    @Override
    protected String getDataId() {
        return "artist-radio/"+ mArtistName;
    }
}
