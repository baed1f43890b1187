/*
 * Each module provides this in a class named WidgetFactory in its own package. CoreApp loads it by
 * reflection with a no-argument constructor, calls init once at startup and then build with one of
 * the id strings below. The same call also passes data, such as the SNS endpoint sent under "sns".
 */
package com.briterio.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

public interface WidgetFactory {

    /**
     * Ids passed to build to pick which widget a module returns.
     */
    public static final String FEED_WIDGET = "feedwidget";

    public static final String FAVORITEPOISWIDGET = "favoritepois";

    public static final String FAVORITES_MUSIC_WIDGET = "favorites";
    public static final String ARTIST_RECOMMENDATION_WIDGET = "artistrecommendationwidget";
    public static final String ARTIST_MUSIC_WIDGET = "artistwidget";
    public static final String RADIO_MUSIC_WIDGET = "radiowidget";
    public static final String MUSIC_PREMIUM_STATUS = "musicpremiumstatus";
    public static final String MUSIC_LOGIN_STATUS = "musicloginstatus";
    public static final String MUSIC_POPUP = "musicpopup";
    public static final String MUSIC_MORE_DIALOG = "musicmoredialog";
    public static final String MUSIC_ANALYTIC_DIMENSION = "musicanalyticdimension";

    public static final String MAP_EXT_WIDGET = "map_extensions";

    public static final String FEATURETOGGLE = "featuretoggle";

    public static final String FRIENDFINDER_WIDGET = "friendfinder_widget";

    String MENUBUTTON = "menu";

    public static final String BEATSWITCH_SEND_ACCESSTOKEN = "beatswitchsendaccesstoken";

    public void init(@NonNull Context context);

    @Nullable
    public View build(@NonNull Context context, @Nullable String id, @Nullable ViewGroup container, @Nullable Bundle data);
}
