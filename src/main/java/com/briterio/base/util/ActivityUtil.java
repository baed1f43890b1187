package com.briterio.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;

public final class ActivityUtil {

    private ActivityUtil() {
    }

    /**
     * Starts the activity; from an activity, the shared views move into the new screen (each by
     * its transition name).
     */
    @SuppressWarnings("unchecked")
    public static void startActivity(@NonNull Context context, @NonNull Intent intent, View... sharedViews) {
        if (!(context instanceof Activity)) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        Pair<View, String>[] pairs = new Pair[sharedViews == null ? 0 : sharedViews.length];
        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = Pair.create(sharedViews[i], ViewCompat.getTransitionName(sharedViews[i]));
        }
        context.startActivity(intent, pairs.length == 0 ? null
                : ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, pairs).toBundle());
    }
}
