package com.briterio.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.briterio.base.util.ActivityUtil;

/**
 * A navigation manager whose routes each start the activity that getIntent gives, with the
 * parameter extras as its activity options, or else the shared views.
 */
public abstract class IntentNavigationManager implements INavigationManager {

    @Override
    public boolean handle(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle parameterExtras, View... views) {
        Intent intent = getIntent(context, uri, parameterExtras);
        if (intent == null) {
            return false;
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (parameterExtras != null) {
            context.startActivity(intent, parameterExtras);
        } else {
            ActivityUtil.startActivity(context, intent, views);
        }
        return true;
    }
}
