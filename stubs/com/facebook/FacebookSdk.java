/*
 * Stand-in for the Facebook SDK, whose sign-in service can't be had here. A login succeeds for
 * the user that the stand-in's settings describe (the string resources facebook_standin_*), and
 * /me answers that user's profile. Only the members the app calls.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static String sApplicationId;
    private static Context sContext;

    private FacebookSdk() {
    }

    public static void setApplicationId(String applicationId) {
        sApplicationId = applicationId;
    }

    public static String getApplicationId() {
        return sApplicationId;
    }

    public static void sdkInitialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return sContext != null;
    }
}
