/*
 * Base activity that places each subclass layout inside a drawer layout and wires the toolbar to
 * it. Both setContentView overloads inflate the drawer frame and put the subclass content into its
 * content container. They then run a shared step that finds the toolbar, adds the drawer shadow
 * and shows a drawer toggle or a back arrow, depending on mBurgers. On resume, a partner button is
 * shown when the current edition has a partner link. Finishing a top-level screen other than home
 * starts the home activity first.
 */
package com.briterio.base.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.briterio.base.R;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.provider.EditionDataProvider;

public class DrawerActivity
        extends CoreActivity
{
    /**
     * True shows the drawer toggle and marks the screen as top level for finish. It is read when
     * content is set, so subclasses change it before calling setContentView.
     */
    protected boolean mBurgers = true;
    protected DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public boolean isDrawerOpened()
    {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    public void closeDrawer()
    {
        // Requires a drawer layout found by setContentView, unlike isDrawerOpened, which tolerates
        // its absence.
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        // The given layout is not the activity's content itself; it is inflated into, and attached
        // to, the content frame of the drawer layout.
        super.setContentView(R.layout.base_activity_drawer);
        FrameLayout coordinatorLayout = ButterKnife.findById(this, R.id.content);
        mDrawerLayout = ButterKnife.findById(this, R.id.drawer_layout);
        LayoutInflater.from(this).inflate(layoutResID, coordinatorLayout, true);
        postSetContentView();
    }

    @Override
    public void setContentView(@NonNull View view)
    {
        super.setContentView(R.layout.base_activity_drawer);
        FrameLayout coordinatorLayout = ButterKnife.findById(this, R.id.content);
        mDrawerLayout = ButterKnife.findById(this, R.id.drawer_layout);
        coordinatorLayout.addView(view);
        postSetContentView();
    }

    private void postSetContentView()
    {
        // Runs after the content is attached, so injectViews can find the toolbar inside the
        // subclass layout.
        injectViews();
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerShadow(R.drawable.base_drawer_shadow, Gravity.LEFT);
        }

        if (mDrawerLayout != null && mToolbar != null) {
            // supporting the actionbar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            if (mBurgers) {
                mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.app_name, R.string.app_name);
                mDrawerLayout.addDrawerListener(mDrawerToggle);
                mDrawerToggle.syncState();
            } else {
                getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ico_back));
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        View partnerView = ButterKnife.findById(this, R.id.btn_partner);

        EditionDataProvider editionProvider = DataProviders.from(this).get(EditionDataProvider.class);
        Edition edition = editionProvider.getEdition();

        if (partnerView != null) {
            if (edition != null && !TextUtils.isEmpty(edition.partner_uri)) {
                partnerView.setVisibility(View.VISIBLE);
                partnerView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        onOpenPartnerUri();
                    }
                });
            } else {
                partnerView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void finish()
    {
        // For example, closing a top-level screen that is not the launcher activity brings the
        // launcher activity to the front and clears what is above it, instead of leaving the task.
        if (!isHomeActivity(this) && isToplevelActivity()) {
            Intent homeIntent = getHomeIntent();
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(homeIntent);
            super.finish();
        } else {
            super.finish();
        }
    }

    private boolean isToplevelActivity()
    {
        return mBurgers;
    }

    public void onOpenPartnerUri()
    {

        EditionDataProvider editionProvider = DataProviders.from(this).get(EditionDataProvider.class);
        Edition edition = editionProvider.getEdition();

        if (edition == null || TextUtils.isEmpty(edition.partner_uri)) {
            return;
        }

        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(edition.partner_uri));
            startActivity(i);
        } catch (Exception e) {
            // no activity available to open the uri
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back closes an open drawer first and leaves the screen only once the drawer is closed;
        // this also requires a drawer layout.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }
}
