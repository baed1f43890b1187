/*
 * Supplies the current edition's playlist to the shared player presenter under the id "radio".
 * onCreate subscribes to the edition provider and onStop unsubscribes. Each provider broadcast
 * reloads the playlist and calls notifyDataChanged, which pushes it to the view and the service.
 * getData reloads whenever the cache is null or empty, and setSelectedTrack starts playback from a
 * track's position in the cache.
 */
package com.briterio.musicplayer.player.presenters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.base.model.model.Playlist;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.musicplayer.player.service.MusicPlayerCommands;

public class FeedMusicPlayerServicePresenter extends BaseMusicPlayerServicePresenter {
    private EditionDataProvider mDataProvider;

    private MusicTrack[] mData;


    @Override
    public void onCreate(@NonNull Context context) {
        super.onCreate(context);

        mDataProvider = DataProviders.from(context).get(EditionDataProvider.class);
        mDataProvider.subscribe(mReceiver);
    }

    @Override
    public void onStop() {
        mDataProvider.unsubscribe(mReceiver);
        super.onStop();
    }

    public void reloadData() {
        final Edition edition = mDataProvider.getEdition();
        final Playlist playlist = edition != null ? edition.playlist : null;

        if(playlist != null) {
            // Keeps a reference to the playlist's own array rather than a copy.
            mData = playlist.tracks;

        } else {
            // No edition, or an edition without a playlist, gives an empty array, which makes
            // getData try again on its next call.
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
        return "radio";
    }

    public void setSelectedTrack(MusicTrack musicTrack) {
        int position = -1;
        // Reads mData directly, so getData must have set it first. The loop stops after the first
        // equal track: a match at 1 breaks at i 2.
        for (int i = 0; i < mData.length; i++) {
            if(position != -1) {
                break;
            }

            if(mData[i].equals(musicTrack)) {
                position = i;
            }
        }

        if(position == -1) {
            return;
        }

        // Plays the whole list from the found index; a track not in the list sends nothing.
        MusicPlayerCommands.play(getContext(), getData(), getDataId(), position);
    }
}
