/*
 * Drives a screen that exists only to run a Facebook login: attaching the view starts the login at
 * once, and any outcome ends it. UserManager.login receives the view, the FacebookManager and a
 * callback, and returns a handle the activity's results must reach through onActivityResult. Each
 * terminal callback clears the in-progress flag, broadcasts the login state change, records an
 * analytics event and finishes the view if it is still attached.
 */
package com.briterio.login.presenter;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.briterio.base.analytics.Analytics;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.presenter.Presenter;
import com.briterio.login.model.manager.FacebookManager;
import com.briterio.login.model.manager.UserManager;
import com.briterio.login.view.settings.FacebookLoginActivity;

public class FacebookLoginPresenter extends Presenter<FacebookLoginActivity> {

    private FacebookManager mFacebookManager;
    private UserManager mUserManager;
    /**
     * Handle from the latest login call; stays null until onLogin has run.
     */
    private FacebookManager.FacebookLogin mFacebookLogin;

    /**
     * Keeps a second onLogin from starting another login before a callback reports completion or
     * failure.
     */
    private boolean mLoggingIn = false;

    @Override
    protected void onViewAttached(@NonNull FacebookLoginActivity view) {
        super.onViewAttached(view);
        mFacebookManager = DataProviders.from(view).get(FacebookManager.class);
        mUserManager = DataProviders.from(view).get(UserManager.class);

        onLogin();
    }

    /**
     * The hosting activity must forward its results here; they are dropped if no login has been
     * started.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mFacebookLogin != null) {
            mFacebookLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onLogin() {

        if (getView() == null)
            return;

        if (mLoggingIn)
            return;

        mLoggingIn = true;
        // Both managers are obtained in onViewAttached, so onLogin must not run before a view has
        // been attached.
        mFacebookLogin = mUserManager.login(getView(), mFacebookManager, new UserManager.LoginCallback() {
            @Override
            public void onFacebookLoginError(Throwable e) {
                // Recorded as a cancellation, unlike onError, which records a failure.
                mLoggingIn = false;
                mUserManager.notifyLoginStateChanged();
                Analytics.getAnalytics().trackFacebookLoginCancelled();
                if (getView() != null)
                    getView().finish();
            }

            @Override
            public void onError(Throwable e) {
                Analytics.getAnalytics().trackFacebookLoginFailed();
                mLoggingIn = false;
                mUserManager.notifyLoginStateChanged();
                if (getView() != null)
                    getView().finish();
            }

            @Override
            public void onComplete() {
                Analytics.getAnalytics().trackFacebookLoginSuccessfull();
                mLoggingIn = false;
                mUserManager.notifyLoginStateChanged();
                if (getView() != null)
                    getView().finish();
            }

            @Override
            public void onBusy(boolean isBusy) {

            }
        });
    }
}
