/*
 * Player widget whose presenter plays the favourite artists' tracks. Controls and lifecycle come
 * from BasePlayerView.
 */
package com.briterio.musicplayer.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.briterio.musicplayer.player.presenters.BaseMusicPlayerServicePresenter;
import com.briterio.musicplayer.player.presenters.FavoritesMusicPlayerServicePresenter;

/**
 * Plays the tracks of the favourite artists.
 */
public class FavoritesPlayerView extends BasePlayerView {

    public FavoritesPlayerView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
    }

    @NonNull
    @Override
    protected BaseMusicPlayerServicePresenter createPresenter() {
        // A new presenter, with no parameters, is built on each attach.
        return new FavoritesMusicPlayerServicePresenter();
    }
}
