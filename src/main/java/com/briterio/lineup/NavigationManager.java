/*
 * Maps URIs whose host is exactly "lineup" to the line-up screen, and returns null for every other
 * host.
 */
package com.briterio.lineup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.briterio.base.IntentNavigationManager;
import com.briterio.lineup.view.LineupActivity;

/**
 * Routes the "lineup" host.
 */
public class NavigationManager extends IntentNavigationManager {

    @Nullable
    @Override
    public Intent getIntent(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle parameterExtras) {
        // Path, query and parameterExtras are ignored, so any lineup URI opens the same screen.
        return "lineup".equals(uri.getHost()) ? new Intent(context, LineupActivity.class) : null;
    }
}
