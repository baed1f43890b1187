/*
 * Keeps the latest track list and the chosen track for a radio screen, and pushes them to the
 * attached view. Lists arrive through onDataUpdated and are cached, so a view attached later still
 * gets them in onViewAttached. Track changes from the player and picks from the playlist both
 * record the track, then forward it to setSelectedTrack or selectTrack. Each push is skipped while
 * no view is attached.
 */
package com.briterio.musicplayer.model;

import android.support.annotation.NonNull;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.player.presenters.BaseMusicPlayerServicePresenter;
import com.briterio.musicplayer.view.BasePlayerView;
import com.briterio.musicplayer.view.radio.MusicRadioActivity;
import com.briterio.musicplayer.view.radio.PlaylistView;

public class MusicRadioPresenter extends com.briterio.base.presenter.Presenter<MusicRadioActivity> implements BasePlayerView.TrackListener, PlaylistView.EventsListener, BaseMusicPlayerServicePresenter.DataUpdatedListener {
    private MusicTrack mMusicTrack;

    /**
     * Last list from onDataUpdated; it is null until the first update, so attaching before then
     * publishes nothing.
     */
    private MusicTrack[] mData;


    public MusicRadioPresenter() {
    }


    @Override
    protected void onViewAttached(@NonNull MusicRadioActivity view) {
        super.onViewAttached(view);

        // publish data if we have cached
        if(mData != null) {
            view.setData(mData);
        }
    }

    @Override
    protected void onViewDetached() {
        super.onViewDetached();
    }

    @Override
    public void onDataUpdated(MusicTrack[] data) {
        mData = data;

        if(getView() != null) {
            getView().setData(data);
        }
    }

    @Override
    public void onTrackChanged(MusicTrack track) {
        mMusicTrack = track;

        if(getView() != null) {
            getView().setSelectedTrack(track);
        }
    }

    @Override
    public void onTrackSelected(@NonNull MusicTrack track) {
        mMusicTrack = track;

        if(getView() != null) {
            getView().selectTrack(track);
        }
    }
}
