/*
 * Shows the intro screen with login and skip buttons and forwards their taps to an optional events
 * listener. One static presenter is shared by every instance of this activity. It is attached
 * while the activity is resumed and detached on pause, so only the foreground screen stays bound
 * to it.
 */
package com.briterio.login.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.ButterKnife;

import com.briterio.base.analytics.Analytics;
import com.briterio.base.view.CoreActivity;
import com.briterio.login.R;
import com.briterio.login.presenter.IntroPresenter;

public class IntroActivity extends CoreActivity implements View.OnClickListener {

    private static IntroPresenter mPresenter = new IntroPresenter();

    @Nullable
    private ILoginActivity.EventsListener mListener;

    View btnLogin;

    View btnSkip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_intro);
        btnLogin = ButterKnife.findById(this, R.id.btn_login);
        btnSkip = ButterKnife.findById(this, R.id.btn_skip);

        btnLogin.setOnClickListener(this);
        btnSkip.setOnClickListener(this);

        // Fires the intake view event on every creation, so it fires again when the activity is
        // recreated, for example after a rotation.
        Analytics.getAnalytics().trackIntake1View();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.attachView(this);
    }

    @Override
    protected void onPause() {
        // Detaching before super.onPause keeps the shared presenter from holding a paused
        // activity.
        mPresenter.attachView(null);
        super.onPause();
    }


    @Override
    public void onClick(View v) {
        // Taps are dropped until a listener has been set.
        if (mListener == null) {
            return;
        }

        if (v.equals(btnLogin)) {
            mListener.onLogin();
        } else if (v.equals(btnSkip)) {
            // The presenter's onSkip tracks the skip.
            mListener.onSkip();
        }
    }

    public void setEventsListener(@Nullable ILoginActivity.EventsListener listener) {
        mListener = listener;
    }
}
