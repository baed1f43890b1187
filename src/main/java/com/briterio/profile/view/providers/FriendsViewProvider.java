/*
 * Supplies the friends page by asking CoreApp for the friend-finder module's widget, with the
 * pager container as parent. No work is needed when the page is selected, so onPageSelected does
 * nothing.
 */
package com.briterio.profile.view.providers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.briterio.base.CoreApp;
import com.briterio.profile.R;

public class FriendsViewProvider implements IProfileViewProvider
{
    @Override
    @NonNull
    public CharSequence getPageTitle(@NonNull Context ctx) { return ctx.getString(R.string.profile_title_friends); }

    @Override
    @NonNull
    public View inflate(@NonNull ViewGroup container)
    {
        final Context context = container.getContext();

        // The returned widget is the page view and also serves as the adapter's key object for
        // this page.
        return CoreApp.from(context).getWidget(
                context,
                "com.briterio.friendfinder",
                "friendfinder_widget",
                container,
                null);
    }

    @Override
    @Nullable
    public String getPageAnchor(@NonNull Context ctx)
    {
        return "friendfinder";
    }

    @Override
    public void onPageSelected()
    {
    }
}
