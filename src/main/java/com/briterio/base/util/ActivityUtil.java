/*
 * Starts activities from any context. When the context is an activity, the given views are passed
 * along as shared-element transitions.
 */
package com.briterio.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class ActivityUtil {

    private ActivityUtil() {
    }

    /**
     * Starts the activity; from an activity, the shared views that have a transition name move into
     * the new screen.
     */
    @SuppressWarnings("unchecked")
    public static void startActivity(@NonNull Context context, @NonNull Intent intent, View... sharedViews) {
        // A non-activity context has no task of its own, so it needs FLAG_ACTIVITY_NEW_TASK, and
        // no transition is possible.
        if (!(context instanceof Activity)) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        List<Pair<View, String>> pairs = new ArrayList<>();
        // A null varargs array counts as empty, and views that have no transition name are
        // skipped.
        for (View view : sharedViews == null ? new View[0] : sharedViews) {
            String name = ViewCompat.getTransitionName(view);
            if (name != null) {
                pairs.add(Pair.create(view, name));
            }
        }
        // With no pairs the options are null, which gives a plain start.
        context.startActivity(intent, pairs.isEmpty() ? null : ActivityOptionsCompat
                .makeSceneTransitionAnimation((Activity) context, pairs.toArray(new Pair[0])).toBundle());
    }
}
