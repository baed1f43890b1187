/*
 * Shows the festival radio widget with its player and playlist, and links both to one presenter.
 * The player reports track changes and data updates to the presenter, and the playlist reports
 * taps. The public methods below fill the playlist, mark a track and pass a chosen track to the
 * player.
 */
package com.briterio.musicplayer.view.radio;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.briterio.base.CoreApp;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.base.view.DrawerActivity;
import com.briterio.musicplayer.R;
import com.briterio.musicplayer.model.MusicRadioPresenter;
import com.briterio.musicplayer.player.presenters.FeedMusicPlayerServicePresenter;
import com.briterio.musicplayer.view.BasePlayerView;

/**
 * The festival radio: the edition's playlist with its player.
 */
public class MusicRadioActivity extends DrawerActivity {

    /**
     * Static, so one presenter serves every instance and outlives the activity across recreation.
     */
    private static MusicRadioPresenter mPresenter = new MusicRadioPresenter();

    private BasePlayerView mPlayer;
    private PlaylistView mPlaylist;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the base class sees the value while it is being created.
        mBurgers = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musicplayer_activity_radio);
        setToolbarTitle(getString(R.string.musicplayer_radio_title));
        // The widget comes from the musicplayer module under the id "radiowidget", and it must
        // contain a player and a playlist.
        View radio = CoreApp.from(this).getWidget(this, "com.briterio.musicplayer", "radiowidget", null, null);
        ((ViewGroup) ButterKnife.findById(this, R.id.radio_container)).addView(radio);
        mPlayer = ButterKnife.findById(radio, R.id.player);
        mPlaylist = ButterKnife.findById(radio, R.id.playlist);
        mPlayer.setTrackListener(mPresenter);
        mPlayer.setDataUpdatedListener(mPresenter);
        mPlaylist.setEventsListener(mPresenter);
        // Attached only after all listeners are wired.
        mPresenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        mPresenter.attachView(null);
        super.onDestroy();
    }

    public void setData(@NonNull MusicTrack[] data) {
        mPlaylist.setTracks(data);
    }

    public void setSelectedTrack(@Nullable MusicTrack track) {
        mPlaylist.setSelectedTrack(track);
    }

    /**
     * Valid only while the player is attached, because its presenter exists only then. That
     * presenter must be a FeedMusicPlayerServicePresenter.
     */
    public void selectTrack(@NonNull MusicTrack track) {
        ((FeedMusicPlayerServicePresenter) mPlayer.getPresenter()).setSelectedTrack(track);
    }
}
