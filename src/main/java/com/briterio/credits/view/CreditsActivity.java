/*
 * Shows the credits screen: after the base activity is set up, it inflates the credits layout,
 * titles the toolbar from a string resource and turns on the action bar's up arrow.
 */
package com.briterio.credits.view;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.briterio.base.R;
import com.briterio.base.view.CoreActivity;

/**
 * Who made the app.
 */
public class CreditsActivity extends CoreActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credits_activity);
        injectViews();
        setToolbarTitle(getString(R.string.credits_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
