/*
 * Maps URIs on the profile host to SettingsActivity when any path segment is "settings", and to
 * ProfileActivity otherwise; other hosts yield null.
 */
package com.briterio.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.briterio.base.IntentNavigationManager;
import com.briterio.profile.settings.SettingsActivity;
import com.briterio.profile.view.ProfileActivity;

/**
 * Routes "profile" and "profile/settings".
 */
public class NavigationManager extends IntentNavigationManager {

    @Nullable
    @Override
    public Intent getIntent(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle parameterExtras) {
        if (!"profile".equals(uri.getHost())) {
            return null;
        }
        // contains checks every segment, so profile/x/settings also opens the settings, while
        // plain profile opens the profile.
        boolean settings = uri.getPathSegments().contains("settings");
        return new Intent(context, settings ? SettingsActivity.class : ProfileActivity.class);
    }
}
