/*
 * Subclasses call injectViews after setting their content, so the toolbar and its title view are
 * found, padded below the status bar and installed as the action bar. The package's launcher
 * intent is cached in a static field shared by all instances. That intent is used both to return
 * home and to tell whether an activity is the home one.
 */
package com.briterio.base.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briterio.base.R;
import com.briterio.base.util.LayoutInflaterFactory;
import com.briterio.base.util.StyleUtil;

/**
 * Extra base activity that makes sure that every activity that extends from this one gets the same
 * treatment.<br/>
 * <br/>
 * We change the default <b>LayoutInflater.Factory2</b> with a <b>LayoutInflaterFactory</b>.<br/>
 * <br/>
 * We also provide functionality for setting the title of the activities through the toolbar.<br/>
 *
 */
public class CoreActivity
        extends AppCompatActivity
{
    /** cached homeintent */
    private static Intent homeIntent;

    /** the toolbar */
    protected Toolbar mToolbar;

    /** the toolbar title (can be null)*/
    protected TextView mToolbarTitle;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState)
    {
        // Must come before super.onCreate: the AppCompat delegate installs its own factory there,
        // and a LayoutInflater accepts a factory only once.
        LayoutInflater.from(this).setFactory2(LayoutInflaterFactory.get());
        super.onCreate(savedInstanceState);
    }

    protected void injectViews()
    {
        mToolbar = ButterKnife.findById(this, R.id.toolbar);
        mToolbarTitle = ButterKnife.findById(this, R.id.txt_toolbar_title);

        if (mToolbar != null) {
            // The status bar height is added to the current top padding, so each call grows the
            // padding by that amount.
            mToolbar.setPadding(mToolbar.getPaddingLeft(), mToolbar.getPaddingTop() + StyleUtil.getStatusBarPadding(this), mToolbar.getPaddingRight(), mToolbar.getPaddingBottom());
            setSupportActionBar(mToolbar);
            // The built-in title is hidden because the title is shown in txt_toolbar_title
            // instead; see setToolbarTitle.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    public void setToolbarTitle(@Nullable final String title)
    {
        if (mToolbarTitle != null) {
            mToolbarTitle.setText(title);
        }
    }

    @Nullable
    public Toolbar getToolbar()
    {
        return mToolbar;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home/up button closes the activity and runs any return transition.
                supportFinishAfterTransition();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void goHome()
    {
        // Copies the cached intent so the flags below do not stick to the shared static instance.
        // CLEAR_TOP with SINGLE_TOP drops the activities above an existing home activity and
        // reuses that home activity.
        Intent homeIntent = new Intent(getHomeIntent());
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(homeIntent);
        finish();
    }

    @NonNull
    protected Intent getHomeIntent()
    {
        if (homeIntent == null) {
            PackageManager pm = this.getPackageManager();
            homeIntent = pm.getLaunchIntentForPackage(this.getPackageName());
        }

        return homeIntent;
    }

    protected boolean isHomeActivity(@NonNull Activity activity)
    {
        final ComponentName homeComponent = getHomeIntent().getComponent();
        final String homeActivity = homeComponent.getClassName();

        if (TextUtils.equals(activity.getClass().getName(), homeActivity)) {
            return true;
        }

        return false;
    }
}
