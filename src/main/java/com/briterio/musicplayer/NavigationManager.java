/*
 * Routes URIs whose host is "radio" to the music radio screen and leaves every other host
 * unhandled. handle builds the intent through getIntent, starts it and returns whether it did so.
 */
package com.briterio.musicplayer;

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
import com.briterio.musicplayer.view.radio.MusicRadioActivity;

public class NavigationManager implements INavigationManager {

    @Override
    public boolean handle(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle params, View... sharedElements) {

        if ("radio".equals(uri.getHost())) {
            Intent intent = getIntent(context, uri, params);

            // On API 16 and up, a non-null params bundle is passed to startActivity as the
            // activity start options.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && params != null) {
                context.startActivity(intent, params);
            } else {
                context.startActivity(intent);
            }

            return true;
        }

        return false;
    }

    @Nullable
    @Override
    public Intent getIntent(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle params) {

        if ("radio".equals(uri.getHost())) {
            Intent intent = new Intent(context, MusicRadioActivity.class);

            // Starting an activity from a context that is not an Activity requires a new task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // Reuses a radio screen already in the stack and clears the activities above it,
            // instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            return intent;
        }

        return null;
    }
}
