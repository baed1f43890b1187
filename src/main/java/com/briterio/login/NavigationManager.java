/*
 * Routes uris whose host is "intrologin" to the intro screen and ignores every other host.
 * getIntent builds the intent and handle starts it, so the two must keep the same host check.
 */
package com.briterio.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.briterio.base.INavigationManager;
import com.briterio.login.view.IntroActivity;

public class NavigationManager implements INavigationManager
{
    /**
     * Returns true only when the intro screen was started. A false result tells the caller that
     * this manager did not handle the uri.
     */
    @Override
    public boolean handle(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle bundle, View... sources)
    {
        if ("intrologin".equals(uri.getHost()))
        {
            Intent intent = getIntent(context,uri, bundle);
            if (intent == null) return false;

            // The bundle is passed as activity options only from Jelly Bean on, where
            // startActivity accepts it. On earlier versions it is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && bundle != null) {
                context.startActivity(intent, bundle);
            } else {
                context.startActivity(intent);
            }

            return true;
        }
        return false;
    }

    @Override
    @Nullable
    public Intent getIntent(@NonNull Context context,@NonNull Uri uri, @Nullable Bundle bundle)
    {
        if ("intrologin".equals(uri.getHost()))
        {
            final Intent i = new Intent(context, IntroActivity.class);
            boolean contextIsActivity = context instanceof Activity;

            // Starting an activity from a non-Activity context needs NEW_TASK. CLEAR_TOP together
            // with SINGLE_TOP reuses an intro screen already on top instead of stacking another
            // one.
            if (!contextIsActivity)
            {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            return i;
        }
        return null;
    }
}
