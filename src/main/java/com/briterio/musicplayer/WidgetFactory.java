/*
 * Builds music widgets by id and delegates each one to the widget that the installed streaming
 * module registers through CoreApp.getWidget. Regular widgets come from the module chosen by
 * getImplementedModule; the radio widget comes from getImplementedRadioModule. Some ids also add
 * the built view to the given parent, while others leave that to the caller. Unknown ids yield
 * null.
 */
package com.briterio.musicplayer;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.briterio.base.CoreApp;

public class WidgetFactory implements com.briterio.base.WidgetFactory {

    @Override
    public View build(@NonNull Context context, @Nullable String widgetId, @Nullable ViewGroup parent, @Nullable Bundle data) {
        // Ids are compared case-sensitively, and a null id matches none of them, so it falls
        // through to null.
        if ("feedwidget".equals(widgetId)) {
            View musicFeedContainer = CoreApp
                .from(context)
                .getWidget(context, getImplementedModule(context), "feedwidget", parent, data);

            // feedwidget, artistwidget, favorites and featuretoggle are added to a non-null parent
            // here, so callers must not add them again.
            if (parent != null) {
                parent.addView(musicFeedContainer);
            }

            return musicFeedContainer;
        } else if ("artistwidget".equals(widgetId)) {
            View artistWidget = CoreApp
                .from(context)
                .getWidget(context, getImplementedModule(context), "artistwidget", parent, data);

            if (parent != null) {
                parent.addView(artistWidget);
            }

            return artistWidget;
        } else if ("favorites".equals(widgetId)) {
            View artistWidget = CoreApp
                .from(context)
                .getWidget(context, getImplementedModule(context), "favorites", parent, data);

            if (parent != null) {
                parent.addView(artistWidget);
            }

            return artistWidget;
        } else if ("radiowidget".equals(widgetId)) {
            // The radio widget is returned without being added to the parent here.
            View widgetView =  CoreApp
                .from(context)
                .getWidget(context, getImplementedRadioModule(context), "radiowidget", parent, data);

            return widgetView;
        } else if ("musicmoredialog".equals(widgetId)) {
            // The more dialog needs data; without it nothing is built and null is returned.
            if (data == null) {
                return null;
            }

            View widgetView = CoreApp
                .from(context)
                .getWidget(context, getImplementedModule(context), "musicmoredialog", parent, data);

            return widgetView;
        } else if ("musicpopup".equals(widgetId)) {
            // The popup is always built with null data, whatever bundle was passed in.
            return CoreApp
                .from(context)
                .getWidget(context, getImplementedModule(context), "musicpopup", parent, null);
        } else if ("musicloginstatus".equals(widgetId)) {
            // The login status, premium status, analytic dimension and recommendation widgets are
            // also returned without being added to the parent.
            return CoreApp
                .from(context)
                .getWidget(context, getImplementedModule(context), "musicloginstatus", parent, data);
        } else if ("musicpremiumstatus".equals(widgetId)) {
            return CoreApp
                .from(context)
                .getWidget(context, getImplementedModule(context), "musicpremiumstatus", parent, data);
        } else if ("featuretoggle".equals(widgetId)) {
            View artistWidget = CoreApp
                .from(context)
                .getWidget(context, getImplementedModule(context), "featuretoggle", parent, data);

            if (parent != null) {
                parent.addView(artistWidget);
            }

            return artistWidget;
        } else if ("musicanalyticdimension".equals(widgetId)) {
            return CoreApp
                .from(context)
                .getWidget(context, getImplementedModule(context), "musicanalyticdimension", parent, data);
        } else if ("artistrecommendationwidget".equals(widgetId)) {
            return CoreApp
                .from(context)
                .getWidget(context, getImplementedModule(context), "artistrecommendationwidget", parent, data);
        }

        return null;
    }

    @Override
    public void init(@NonNull Context context) {

    }

    public static String getImplementedModule(@NonNull Context context) {
        // The first module checked wins when both are present; when neither is present, the empty
        // string is returned.
        if (CoreApp.from(context).hasModule("com.briterio.spotify")) {
            return "com.briterio.spotify";
        } else if (CoreApp.from(context).hasModule("com.briterio.deezer")) {
            return "com.briterio.deezer";
        }

        return "";
    }

    public static String getImplementedRadioModule(@NonNull Context context) {
        // Applies the same order of preference as getImplementedModule, but to the radio modules.
        if (CoreApp.from(context).hasModule("com.briterio.spotifyradio")) {
            return "com.briterio.spotifyradio";
        } else if (CoreApp.from(context).hasModule("com.briterio.deezerradio")) {
            return "com.briterio.deezerradio";
        }

        return "";
    }
}
