/*
 * Routes Uris by host to three screens: "search", "credits" and "intake". getIntent builds the
 * matching Intent, and handle starts it and returns true, or returns false for any other host.
 * parameterExtras are never put into the Intent; on API 16 and later, handle passes them to
 * startActivity as start options.
 */
package com.briterio.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.briterio.credits.view.CreditsActivity;
import com.briterio.intake.view.IntakeActivity;
import com.briterio.search.view.SearchActivity;

public class NavigationManager implements INavigationManager {

    @Override
    public boolean handle(@NonNull Context context, @NonNull Uri path, @Nullable Bundle parameterExtras, View... views) {
        if ("search".equals(path.getHost())) {
            Intent intent = getIntent(context, path, parameterExtras);
            // The two-argument startActivity exists only from API 16, so older devices or a null
            // bundle take the plain call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && parameterExtras != null) {
                context.startActivity(intent, parameterExtras);
            } else {
                context.startActivity(intent);
            }
            return true;
        } else if ("credits".equals(path.getHost())) {
            Intent intent = getIntent(context, path, parameterExtras);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && parameterExtras != null) {
                context.startActivity(intent, parameterExtras);
            } else {
                context.startActivity(intent);
            }
            return true;
        }
        else if ("intake".equals(path.getHost())) {
            Intent intent = getIntent(context, path, parameterExtras);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && parameterExtras != null) {
                context.startActivity(intent, parameterExtras);
            } else {
                context.startActivity(intent);
            }
            return true;
        }
        // False lets a caller try another handler for hosts not listed here.
        return false;
    }

    @Nullable
    @Override
    public Intent getIntent(@NonNull Context context, @NonNull Uri path, @Nullable Bundle parameterExtras) {
        if ("search".equals(path.getHost())) {
            Intent intent = new Intent(context, SearchActivity.class);

            // Starting an activity from a non-activity context, such as the application, requires
            // FLAG_ACTIVITY_NEW_TASK, or Android throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            return intent;
        } else if ("credits".equals(path.getHost())) {
            Intent intent = new Intent(context, CreditsActivity.class);

            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            return intent;
        }
        else if ("intake".equals(path.getHost())) {
            Intent intent = new Intent(context, IntakeActivity.class);

            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return intent;
        }

        // Null for any other host; handle never reaches this branch.
        return null;
    }
}
