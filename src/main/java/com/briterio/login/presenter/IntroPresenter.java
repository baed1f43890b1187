/*
 * Runs the intro screen, where the user either logs in with Facebook or skips, and both paths end
 * by opening IntakeActivity. Logging in opens FacebookLoginActivity and keeps the login receiver
 * subscribed while the intro is detached, so the broadcast still sets mHasLoggedIn. When the intro
 * view attaches again with that flag set, it moves straight on to intake.
 */
package com.briterio.login.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.briterio.base.analytics.Analytics;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.presenter.Presenter;
import com.briterio.intake.view.IntakeActivity;
import com.briterio.login.model.manager.UserManager;
import com.briterio.login.view.ILoginActivity;
import com.briterio.login.view.IntroActivity;
import com.briterio.login.view.settings.FacebookLoginActivity;

public class IntroPresenter extends Presenter<IntroActivity> implements ILoginActivity.EventsListener {

    private UserManager mUserManager;
    private boolean mHasLoggedIn;
    private boolean mLoginStarted;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only records the event; the screen change happens on the next attach.
            mHasLoggedIn = true;
        }
    };

    @Override
    protected void onViewAttached(@NonNull IntroActivity view) {
        super.onViewAttached(view);
        view.setEventsListener(this);

        mUserManager = DataProviders.from(view).get(UserManager.class);

        // A receiver left subscribed by a login is not subscribed twice.
        mUserManager.unsubscribeOnLogin(mReceiver);
        mUserManager.subscribeOnLogin(mReceiver);

        // Having logged in while detached sends the user on as soon as the view returns.
        if (mHasLoggedIn) {
            notifyLoginState();
        }
    }

    @Override
    protected void onViewDetached() {
        // After onLogin the receiver stays subscribed through the detach so the login broadcast is
        // not missed.
        if (!mLoginStarted)
            mUserManager.unsubscribeOnLogin(mReceiver);
        super.onViewDetached();
    }

    private void notifyLoginState() {
        if (getView() == null)
            return;

        Intent intent = new Intent(getView(), IntakeActivity.class);

        // Finishing the intro keeps it from remaining behind the intake screen.
        getView().startActivity(intent);
        getView().finish();
    }

    @Override
    public void onLogin() {
        if (getView() == null)
            return;

        Analytics.getAnalytics().trackFacebookLoginClick();

        // Set before leaving for the login screen so onViewDetached keeps the receiver subscribed.
        mLoginStarted = true;

        Intent intent = new Intent(getView(), FacebookLoginActivity.class);
        getView().startActivity(intent);
    }

    @Override
    public void onSkip() {
        if (getView() == null)
            return;

        Analytics.getAnalytics().trackFacebookLoginSkip();

        // Skipping goes to intake at once without any login.
        notifyLoginState();
    }
}
