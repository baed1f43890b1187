/*
 * Contract for one profile page: its tab title, an optional anchor name, the view it builds inside
 * the pager, and a hook the activity calls for the current page on resume.
 */
package com.briterio.profile.view.providers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

public interface IProfileViewProvider
{
    @NonNull CharSequence getPageTitle(@NonNull Context ctx);
    @Nullable String getPageAnchor(@NonNull Context ctx);


    @NonNull View inflate(@NonNull ViewGroup container);

    void onPageSelected();
}
