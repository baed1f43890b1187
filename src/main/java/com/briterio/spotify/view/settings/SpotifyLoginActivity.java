/*
 * Runs the Spotify login by attaching itself to a static SpotifyLoginPresenter in onCreate. It
 * passes every activity result on to that presenter.
 */
package com.briterio.spotify.view.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.briterio.base.view.CoreActivity;
import com.briterio.spotify.presenter.settings.SpotifyLoginPresenter;

/**
 * Logs in with Spotify and closes: attaching the presenter starts the login, and Spotify's answer
 * comes back through onActivityResult.
 */
public class SpotifyLoginActivity extends CoreActivity {

    /**
     * Static, so one presenter is shared by every instance of this activity and survives its
     * recreation.
     */
    private static SpotifyLoginPresenter mPresenter = new SpotifyLoginPresenter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter.attachView(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Detaches only if this instance is still the attached view, so a newer instance that
        // attached first is not cut off.
        if (mPresenter.getView() == this) {
            mPresenter.attachView(null);
        }
        super.onDestroy();
    }
}
