/*
 * Builds a shuffled queue from the tracks of every favorite artist and feeds it to the shared
 * player presenter under the fixed id "favorites". getData builds it lazily, and again whenever it
 * is null or empty. After that it is kept, so the shuffled order stays fixed. setSelectedTrack
 * finds a track's position in that queue and tells the service to play from it.
 */
package com.briterio.musicplayer.player.presenters;

import android.support.annotation.Nullable;

import co.selrania.android.collections.collections.observable.CursorCollection;

import com.briterio.base.model.api.Api;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.musicplayer.player.service.MusicPlayerCommands;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class FavoritesMusicPlayerServicePresenter extends BaseMusicPlayerServicePresenter {
    private MusicTrack[] mData;


    public void reloadData() {
        final FavoritesDataProvider dataProvider = DataProviders.from(getContext()).get(FavoritesDataProvider.class);
        final CursorCollection<Artist> artists = dataProvider.getFavoriteArtists();

        if(artists.size() != 0) {
            final Gson gson = Api.getGson();

            final List<MusicTrack> tracks = new Vector<>();
            for (Artist artist : artists) {
                // Each artist is deserialised with the API's Gson before its tracks field is read;
                // artists whose tracks stay null add nothing.
                artist.deserialise(gson);

                if (artist.tracks != null) {
                    tracks.addAll(artist.tracks);
                }
            }

            // randomize playlist
            Collections.shuffle(tracks);

            mData = tracks.toArray(new MusicTrack[tracks.size()]);

        } else {
            mData = new MusicTrack[0];
        }

        // The cursor collection is closed on both branches, after the tracks have been copied out.
        artists.close();
    }

    @Nullable
    public MusicTrack[] getData() {
        if(mData == null || mData.length == 0) {
            reloadData();
        }

        return mData;
    }

    @Override
    protected String getDataId() {
        return "favorites";
    }

    public void setSelectedTrack(MusicTrack musicTrack) {
        int position = -1;
        // Reads mData directly, so getData must have filled it first. It finds the first equal
        // track: a match at index 3 sets position 3, and the next pass breaks at i 4.
        for (int i = 0; i < mData.length; i++) {
            if(position != -1) {
                break;
            }

            if(mData[i].equals(musicTrack)) {
                position = i;
            }
        }

        // A track not in the queue sends no command.
        if(position == -1) {
            return;
        }

        MusicPlayerCommands.play(getContext(), getData(), getDataId(), position);
    }
}
