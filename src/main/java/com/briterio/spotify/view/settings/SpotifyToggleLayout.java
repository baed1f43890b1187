/*
 * A settings row whose switch logs into Spotify when turned on and out when turned off, through a
 * shared SpotifySettingsPresenter. The row is attached to the presenter only while it is in a
 * window. showLoginState lets outside code set the switch without starting a login or logout.
 */
package com.briterio.spotify.view.settings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.briterio.spotify.R;
import com.briterio.spotify.presenter.settings.SpotifySettingsPresenter;

/**
 * The settings' Spotify switch: on logs in, off logs out.
 */
public class SpotifyToggleLayout extends FrameLayout implements CompoundButton.OnCheckedChangeListener {

    /**
     * Static, so every instance shares one presenter; detaching any instance sets that presenter's
     * view to null.
     */
    private static SpotifySettingsPresenter mPresenter = new SpotifySettingsPresenter();

    private SwitchCompat mToggle;

    public SpotifyToggleLayout(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mToggle = findViewById(R.id.btnToggle);
        mToggle.setOnCheckedChangeListener(this);
        // Tapping the title flips the switch, which runs the same onCheckedChanged as tapping the
        // switch itself.
        findViewById(R.id.txtTitle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mToggle.toggle();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mPresenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        mPresenter.attachView(null);
        super.onDetachedFromWindow();
    }

    public void showLoginState(boolean loggedIn) {
        // The listener is removed around setChecked, so showing the state does not call
        // requestLogin or requestLogout again.
        mToggle.setOnCheckedChangeListener(null);
        mToggle.setChecked(loggedIn);
        mToggle.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            mPresenter.requestLogin();
        } else {
            mPresenter.requestLogout();
        }
    }
}
