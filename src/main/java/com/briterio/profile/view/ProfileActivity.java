/*
 * Hosts the profile screen: a tab strip over a ViewPager whose pages come from a list of
 * IProfileViewProvider objects held by the nested ProfileAdapter. onCreate shows a first-run
 * tutorial, builds the adapter and jumps to the tab given in the intent. onResume refreshes the
 * toolbar title and calls onPageSelected on the provider of the current page. Back presses go
 * first to the page on screen when its view implements BackPressHandler, and otherwise to the
 * drawer activity, and the options menu can add a settings entry that opens the profile settings
 * route.
 */
package com.briterio.profile.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.briterio.base.BackPressHandler;
import com.briterio.base.CoreApp;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.model.preferences.UserPreferences;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.view.BriterioTabLayout;
import com.briterio.base.view.DrawerActivity;
import com.briterio.fullmap.model.provider.MapOptionsProvider;
import com.briterio.pois.model.provider.PoiDataProvider;
import com.briterio.profile.R;
import com.briterio.profile.view.providers.FavoritePoisViewProvider;
import com.briterio.profile.view.providers.FavoritesViewProvider;
import com.briterio.profile.view.providers.FriendsViewProvider;
import com.briterio.profile.view.providers.IProfileViewProvider;
import com.briterio.tutorial.view.TutorialView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ProfileActivity extends DrawerActivity
{
    /**
     * Key under which TutorialView records whether the profile tutorial still has to be shown.
     */
    private static final String TUTORIAL_PROFILE = "TUTORIAL_PROFILE";

    private TutorialView mTutorialView;

    ViewPager pager;

    BriterioTabLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity_profile);

        mTutorialView = ButterKnife.findById(this, R.id.tutorialView);
        // The ten pages built below are shown only if TutorialView decides this key still needs
        // them; the visibility check afterwards is how the code learns whether it did, so the
        // tutorial view is tracked only when it is actually displayed.
        mTutorialView.showTutorialIfNecessary(TUTORIAL_PROFILE, getTutorialProfilePages());
        if (mTutorialView.getVisibility() == View.VISIBLE)  {
            Analytics.getAnalytics().trackTutorialView("profile");
        }

        this.pager = ButterKnife.findById(this, R.id.pager);
        this.tabs = ButterKnife.findById(this, R.id.tabs);
        tabs.setTabMode(TabLayout.MODE_FIXED);

        // The adapter fixes its page list once, in its constructor, from the installed modules and
        // the available data, so the page count stays the same for the life of this activity.
        ProfileAdapter adapter = new ProfileAdapter(this);

        this.pager.setAdapter(adapter);
        // A limit of 2 keeps up to two pages alive on each side of the current one, which covers
        // all of the at most three pages the adapter can hold, so no page view is destroyed while
        // swiping.
        this.pager.setOffscreenPageLimit(2);

        this.tabs.setupWithViewPager(pager);

        // An optional "tab" extra selects the starting page by index; without it (default -1) the
        // pager stays on page 0.
        int tab = getIntent().getIntExtra("tab", -1);
        if ( tab != -1 )
            pager.setCurrentItem(tab);

        // With a single page, for example when neither the friends page nor the places page is
        // available and only favorites exists, the tab strip is hidden entirely.
        this.tabs.setVisibility(adapter.getCount() < 2 ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds the tutorial as ten title/body pairs read in order from string resources, returned as
     * an array because showTutorialIfNecessary takes one.
     */
    private Pair<CharSequence, CharSequence>[] getTutorialProfilePages() {
        final List<Pair<CharSequence, CharSequence>> pages = new ArrayList<>();
        pages.add(Pair.create(getString(R.string.profile_tutorial_title_1), getString(R.string.profile_tutorial_body_1)));
        pages.add(Pair.create(getString(R.string.profile_tutorial_title_2), getString(R.string.profile_tutorial_body_2)));
        pages.add(Pair.create(getString(R.string.profile_tutorial_title_3), getString(R.string.profile_tutorial_body_3)));
        pages.add(Pair.create(getString(R.string.profile_tutorial_title_4), getString(R.string.profile_tutorial_body_4)));
        pages.add(Pair.create(getString(R.string.profile_tutorial_title_5), getString(R.string.profile_tutorial_body_5)));
        pages.add(Pair.create(getString(R.string.profile_tutorial_title_6), getString(R.string.profile_tutorial_body_6)));
        pages.add(Pair.create(getString(R.string.profile_tutorial_title_7), getString(R.string.profile_tutorial_body_7)));
        pages.add(Pair.create(getString(R.string.profile_tutorial_title_8), getString(R.string.profile_tutorial_body_8)));
        pages.add(Pair.create(getString(R.string.profile_tutorial_title_9), getString(R.string.profile_tutorial_body_9)));
        pages.add(Pair.create(getString(R.string.profile_tutorial_title_10), getString(R.string.profile_tutorial_body_10)));
        //noinspection unchecked
        return pages.toArray(new Pair[pages.size()]);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The stored Facebook name is used only when logged in and a first name exists; the last
        // name defaults to an empty string, so a first name "Sam" with no last name gives "Sam ".
        // In every other case the generic profile title is shown.
        if ( UserPreferences.isFacebookLoggedIn(this) )
        {
            String fn = UserPreferences.getFacebookFirstname(this);
            setToolbarTitle(
                    TextUtils.isEmpty(fn)
                            ? getString(R.string.profile_title)
                            : fn + " " + UserPreferences.getFacebookLastname(this, "")
            );
        }
        else
        {
            setToolbarTitle(getString(R.string.profile_title));
        }

        // Passes this module's id to CoreApp on every resume, not only on create.
        CoreApp.from(this).announceMenuitemChange("com.briterio.profile");

        // Notify tabs
        if ( pager.getAdapter().getCount() != 0 )
        {
            // Resuming counts as selecting the current page, so its provider's onPageSelected hook
            // runs each time the screen returns; the count check keeps getViewProvider from being
            // called on an empty list.
            ProfileAdapter adapter = (ProfileAdapter) pager.getAdapter();
            IProfileViewProvider provider = adapter.getViewProvider(pager.getCurrentItem());
            provider.onPageSelected();
        }
    }

    //region menu item

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();

        // The settings entry appears only when the music player or login module is installed; with
        // neither, nothing is inflated here.
        if ( CoreApp.from(this).hasModule("com.briterio.musicplayer") ||
                CoreApp.from(this).hasModule("com.briterio.login") )
            inflater.inflate(R.menu.profile_menu_settings, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if ( item.getItemId() == R.id.btn_settings )
        {
            Context ctx = this;
            CoreApp app = CoreApp.from(ctx);
            // Settings are reached through CoreApp's URI routing with the path profile/settings,
            // and returning true consumes the click.
            app.open(ctx, app.getUriBuilder()
                    .setPath("profile/settings")
                    .build()
            );

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region adapter & fragments

    @Override
    public void onBackPressed()
    {
        boolean backHandled = false;

        // Several page views exist at once, so the page on screen is found by geometry: the first
        // child whose visible rectangle lies wholly inside the pager's visible rectangle.
        if (pager != null) {
            Rect pagerVisibleRect = new Rect();
            pager.getGlobalVisibleRect(pagerVisibleRect);
            Rect globalVisibleRect = new Rect();
            for (int i = 0, len = pager.getChildCount(); i < len; i++) {
                View child = pager.getChildAt(i);
                child.getGlobalVisibleRect(globalVisibleRect);
                if (pagerVisibleRect.contains(globalVisibleRect)) {
                    if ((child instanceof BackPressHandler)) {
                        // Only the first matching child is consulted, and the loop stops there
                        // even if it does not implement BackPressHandler; the default back
                        // handling runs unless that page returns true.
                        backHandled = ((BackPressHandler) child).onBackPressed();
                    }
                    break;
                }
            }
        }

        if (!backHandled) {
            super.onBackPressed();
        }
    }

    /**
     * Pager adapter whose pages are the views built by its providers; the key object for each page
     * is the view itself, which isViewFromObject and destroyItem rely on.
     */
    public static class ProfileAdapter extends PagerAdapter
    {
        private List<IProfileViewProvider> mProviders = new Vector<>();
        private Context                      mContext;

        public ProfileAdapter(@NonNull Context context)
        {
            // Keeps the application context for page titles, so the adapter does not hold a
            // reference to the activity.
            mContext = context.getApplicationContext();

            // Page order is fixed here: friends (if the friend-finder module exists), favorites
            // (always), then places. With all three present the positions are 0 friends, 1
            // favorites and 2 places, and the "tab" extra indexes into this order.
            if (CoreApp.from(context).hasModule("com.briterio.friendfinder"))
                mProviders.add(new FriendsViewProvider());

            mProviders.add(new FavoritesViewProvider());

            MapOptionsProvider provider = DataProviders.from(context).get(MapOptionsProvider.class);

            // The places page needs the explore module, POI data, and map options that exist and
            // are marked published; provider and getMapOptions are null-checked before published
            // is read, so missing options simply leave the page out.
            if ( CoreApp.from(context).hasModule("com.briterio.explore") &&
                 DataProviders.from(context).get(PoiDataProvider.class).hasData() &&
                 provider != null &&
                 provider.getMapOptions() != null &&
                 provider.getMapOptions().published)
            {
                mProviders.add(new FavoritePoisViewProvider());
            }
        }

        public IProfileViewProvider getViewProvider(int position)
        {
            return mProviders.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Each provider builds its view on demand, and ViewPager calls this again for any
            // position whose view it has destroyed.
            return mProviders.get(position).inflate(container);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removes the view returned by instantiateItem; the provider stays in the list and is
            // reused.
            container.removeView((View) object);
        }

        @Override
        public int getCount()
        {
            return mProviders.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return mProviders.get(position).getPageTitle(mContext);
        }
    }

    //endregion
}
