/*
 * Shows whether the user is logged in on a settings toggle and starts login or logout from it. The
 * displayed state comes from UserManager's token and is refreshed on attach and on every login
 * broadcast received while the view stays attached.
 */
package com.briterio.login.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import co.selrania.android.utils.network.ConnectivityUtils;

import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.presenter.Presenter;
import com.briterio.login.model.manager.FacebookManager;
import com.briterio.login.model.manager.UserManager;
import com.briterio.login.view.settings.FacebookLoginActivity;
import com.briterio.login.view.settings.FacebookToggleLayout;

public class FacebookSettingsPresenter extends Presenter<FacebookToggleLayout> {

    private UserManager mUserManager;
    private FacebookManager mFacebookManager;

    /**
     * Held in a field so the same instance can be unsubscribed in onViewDetached.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyLoginState();
        }
    };

    @Override
    protected void onViewAttached(@NonNull FacebookToggleLayout view) {
        super.onViewAttached(view);

        mUserManager = DataProviders.from(view.getContext()).get(UserManager.class);
        mFacebookManager = DataProviders.from(view.getContext()).get(FacebookManager.class);

        mUserManager.subscribeOnLogin(mReceiver);

        notifyLoginState();
    }

    @Override
    protected void onViewDetached() {
        // Unsubscribing before detaching stops broadcasts from reaching a presenter that no longer
        // has a view.
        mUserManager.unsubscribeOnLogin(mReceiver);

        super.onViewDetached();
    }

    private void notifyLoginState() {

        if (getView() == null)
            return;

        // Logged in means the access token has not expired; an expired token with a usable refresh
        // token still shows as logged out.
        getView().showLoginState(mUserManager.getToken().isValid());
    }

    public void requestLogin() {

        if (getView() == null)
            return;

        // Without a connection no login screen opens and the view is given the current state
        // again.
        if (ConnectivityUtils.hasNetworkConnection(getView().getContext())) {
            Intent intent = new Intent(getView().getContext(), FacebookLoginActivity.class);
            getView().getContext().startActivity(intent);
        } else
            notifyLoginState();

    }

    public void requestLogout() {

        if (getView() == null)
            return;

        // Clears both the app's user session and the Facebook session; the view is not updated
        // here directly.
        mUserManager.logout(getView().getContext());
        mFacebookManager.logout(getView().getContext());
    }
}
