package com.briterio.login.view.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.briterio.base.view.CoreActivity;
import com.briterio.login.R;
import com.briterio.login.presenter.FacebookLoginPresenter;

/**
 * Logs in with Facebook, then at the festival API, and closes: attaching the presenter starts the
 * login, and Facebook's answer comes back through onActivityResult.
 */
public class FacebookLoginActivity extends CoreActivity {

    private static FacebookLoginPresenter mPresenter = new FacebookLoginPresenter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_facebook);
        mPresenter.attachView(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (mPresenter.getView() == this) {
            mPresenter.attachView(null);
        }
        super.onDestroy();
    }
}
