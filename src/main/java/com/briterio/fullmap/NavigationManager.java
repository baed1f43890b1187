/*
 * Turns deep links with the host "dynamicmap" into an intent for PoiMapActivity. Any other host,
 * or a uri with no path, gives null so the other managers can try.
 */
package com.briterio.fullmap;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.briterio.base.IntentNavigationManager;
import com.briterio.fullmap.view.PoiMapActivity;

/**
 * Routes "dynamicmap/[poi id]": the POI on the map.
 */
public class NavigationManager extends IntentNavigationManager {

    @Nullable
    @Override
    public Intent getIntent(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle parameterExtras) {
        if (!"dynamicmap".equals(uri.getHost()) || uri.getPathSegments().isEmpty()) {
            return null;
        }
        // Only the first path segment is used: a uri with host dynamicmap and path /42/x passes
        // "42" as EXTRA_ID.
        return new Intent(context, PoiMapActivity.class).putExtra(PoiMapActivity.EXTRA_ID, uri.getPathSegments().get(0));
    }
}
