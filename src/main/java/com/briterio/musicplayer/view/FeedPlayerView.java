/*
 * Player widget whose presenter plays the edition's playlist. Controls and lifecycle come from
 * BasePlayerView.
 */
package com.briterio.musicplayer.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.briterio.musicplayer.player.presenters.BaseMusicPlayerServicePresenter;
import com.briterio.musicplayer.player.presenters.FeedMusicPlayerServicePresenter;

/**
 * Plays the edition's playlist (the feed's music row and the radio).
 */
public class FeedPlayerView extends BasePlayerView {

    public FeedPlayerView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
    }

    @NonNull
    @Override
    protected BaseMusicPlayerServicePresenter createPresenter() {
        // MusicRadioActivity casts its player's presenter to this type, so the radio's player must
        // be this view or another view that builds one.
        return new FeedMusicPlayerServicePresenter();
    }
}
