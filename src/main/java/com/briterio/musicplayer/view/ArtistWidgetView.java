/*
 * Plays one artist's tracks. The artist id and name come from a params bundle, which is read only
 * when the base view builds its presenter on attaching to the window.
 */
package com.briterio.musicplayer.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.briterio.musicplayer.player.presenters.ArtistMusicPlayerServicePresenter;
import com.briterio.musicplayer.player.presenters.BaseMusicPlayerServicePresenter;

/**
 * Plays one artist's tracks; its params name the artist ("artistId", "artistName").
 */
public class ArtistWidgetView extends BasePlayerView {

    @Nullable
    private Bundle mParams;

    public ArtistWidgetView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before the view is attached to take effect.
     */
    public void setParams(@Nullable Bundle params) {
        mParams = params;
    }

    @NonNull
    @Override
    protected BaseMusicPlayerServicePresenter createPresenter() {
        Bundle params = mParams != null ? mParams : new Bundle();
        // Missing params, or missing keys, give empty strings for both the id and the name.
        return new ArtistMusicPlayerServicePresenter(params.getString("artistId", ""), params.getString("artistName", ""), false);
    }
}
