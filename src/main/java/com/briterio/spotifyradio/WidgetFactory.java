/*
 * Supplies the radio screen's view on request: build inflates the radio_activity_radio layout only
 * when the id is "radiowidget" and returns null for any other id, null included, while init does
 * nothing.
 */
package com.briterio.spotifyradio;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class WidgetFactory implements com.briterio.base.WidgetFactory {


    @Override
    public void init(@NonNull Context appContext) {

    }

    @Override
    public View build(
            @NonNull Context context,
            @Nullable String id,
            @Nullable ViewGroup parent,
            @Nullable Bundle initialData) {

        if ("radiowidget".equals(id)) {
            // attachToRoot is false, so the view comes back unattached and parent only supplies
            // layout params.
            return LayoutInflater.from(context).inflate(R.layout.radio_activity_radio, parent, false);
        }
        return null;
    }
}
