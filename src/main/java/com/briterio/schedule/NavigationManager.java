/*
 * Maps every URI on the schedule host to ScheduleActivity, whatever its path, and returns null for
 * other hosts.
 */
package com.briterio.schedule;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.briterio.base.IntentNavigationManager;
import com.briterio.schedule.view.ScheduleActivity;

/**
 * Routes the "schedule" host.
 */
public class NavigationManager extends IntentNavigationManager {

    @Nullable
    @Override
    public Intent getIntent(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle parameterExtras) {
        // The path and parameterExtras are ignored, so schedule/anything opens the same screen
        // with no extras.
        return "schedule".equals(uri.getHost()) ? new Intent(context, ScheduleActivity.class) : null;
    }
}
