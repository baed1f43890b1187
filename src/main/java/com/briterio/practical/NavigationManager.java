/*
 * Maps app URIs to an Intent for PracticalActivity. Hosts other than practical yield null, and the
 * first path segment, if there is one, becomes the item id extra.
 */
package com.briterio.practical;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.briterio.base.IntentNavigationManager;
import com.briterio.practical.view.PracticalActivity;

/**
 * Routes "practical" (the list) and "practical/[id]" (one item).
 */
public class NavigationManager extends IntentNavigationManager {

    @Nullable
    @Override
    public Intent getIntent(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle parameterExtras) {
        if (!"practical".equals(uri.getHost())) {
            return null;
        }
        Intent intent = new Intent(context, PracticalActivity.class);
        // Only the first segment is used: practical/7 puts "7" in the extra, while plain practical
        // sets none, which PracticalActivity takes to mean the list.
        if (!uri.getPathSegments().isEmpty()) {
            intent.putExtra(PracticalActivity.EXTRA_ID, uri.getPathSegments().get(0));
        }
        return intent;
    }
}
