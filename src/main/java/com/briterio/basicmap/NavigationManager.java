/*
 * Routes URIs whose host is "staticmap" to MapActivity. getIntent builds the intent, adding
 * NEW_TASK for non-Activity contexts and copying the first path segment, parsed as a base-10
 * integer, under "id". handle uses that intent, marks the basic map as the current menu item and
 * starts the activity. Both methods return false or null for any other host, so the caller can
 * treat the URI as not handled here.
 */
package com.briterio.basicmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.briterio.base.CoreApp;
import com.briterio.base.INavigationManager;
import com.briterio.basicmap.presentation.MapActivity;

import java.util.List;

public class NavigationManager implements INavigationManager {
    @Override
    public boolean handle(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle options, View... sharedElements) {
        if ("staticmap".equals(uri.getHost())) {
            Intent intent = getIntent(context, uri, options);
            ((CoreApp)context.getApplicationContext()).announceMenuitemChange("com.briterio.basicmap");

            // startActivity with an options Bundle exists only from Jelly Bean on; older devices
            // or a null bundle take the plain call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && options != null) {
                context.startActivity(intent, options);
            } else {
                context.startActivity(intent);
            }
            return true;
        }

        return false;
    }

    @Override
    public @Nullable Intent getIntent(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle options) {
        if ("staticmap".equals(uri.getHost())) {
            Intent intent = new Intent(context, MapActivity.class);

            // Starting an activity from a non-Activity context, such as the application, requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            List<String> segments = uri.getPathSegments();

            if (segments.size() != 0) {
                // For example, a URI with host staticmap and path /42 puts 42 under "id"; a
                // non-numeric first segment throws NumberFormatException out of getIntent and
                // handle.
                intent.putExtra("id", Integer.valueOf(segments.get(0), 10));
            }

            return intent;
        }

        return null;
    }
}
