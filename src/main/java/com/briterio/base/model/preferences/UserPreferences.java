/*
 * Reads and writes the user's settings in one private SharedPreferences file: tutorials already
 * seen, Facebook login and name, and Spotify login and playlist. Each getter has a default for a
 * key that was never written. Each setter saves with apply(), so reads see the new value at once
 * while the disk write happens in the background.
 */
package com.briterio.base.model.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * What the app remembers of its user between starts.
 */
public final class UserPreferences {

    private static final String NAME = "user_preferences";
    /**
     * Used as a prefix: the tutorial's name is appended, so tutorial "map" is stored as
     * tutorial_shown_map and each tutorial has its own flag.
     */
    private static final String TUTORIAL_SHOWN = "tutorial_shown_";
    private static final String FACEBOOK_LOGGED_IN = "facebook_logged_in";
    private static final String FACEBOOK_FIRSTNAME = "facebook_firstname";
    private static final String FACEBOOK_LASTNAME = "facebook_lastname";
    private static final String SPOTIFY_LOGGED_IN = "spotify_logged_in";
    private static final String SPOTIFY_PLAYLIST = "spotify_playlist";

    private UserPreferences() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean shouldShowTutorial(@NonNull Context context, @NonNull String tutorial) {
        // A tutorial never marked as shown reads as false here, so it should be shown.
        return !prefs(context).getBoolean(TUTORIAL_SHOWN + tutorial, false);
    }

    public static void setTutorialShown(@NonNull Context context, @NonNull String tutorial, boolean shown) {
        prefs(context).edit().putBoolean(TUTORIAL_SHOWN + tutorial, shown).apply();
    }

    public static boolean isFacebookLoggedIn(@NonNull Context context) {
        return prefs(context).getBoolean(FACEBOOK_LOGGED_IN, false);
    }

    public static void setFacebookLoggedIn(@NonNull Context context, boolean loggedIn) {
        prefs(context).edit().putBoolean(FACEBOOK_LOGGED_IN, loggedIn).apply();
    }

    @Nullable
    public static String getFacebookFirstname(@NonNull Context context) {
        return prefs(context).getString(FACEBOOK_FIRSTNAME, null);
    }

    public static void setFacebookFirstname(@NonNull Context context, @Nullable String firstname) {
        // Putting null removes the key, so the getter then falls back to its default.
        prefs(context).edit().putString(FACEBOOK_FIRSTNAME, firstname).apply();
    }

    /**
     * Unlike with the first name, the caller picks the value returned when no last name is stored.
     */
    public static String getFacebookLastname(@NonNull Context context, String defaultValue) {
        return prefs(context).getString(FACEBOOK_LASTNAME, defaultValue);
    }

    public static void setFacebookLastname(@NonNull Context context, @Nullable String lastname) {
        prefs(context).edit().putString(FACEBOOK_LASTNAME, lastname).apply();
    }

    public static void setSpotifyLoggedIn(@NonNull Context context, boolean loggedIn) {
        prefs(context).edit().putBoolean(SPOTIFY_LOGGED_IN, loggedIn).apply();
    }

    @Nullable
    public static String getSpotifyPlaylist(@NonNull Context context) {
        return prefs(context).getString(SPOTIFY_PLAYLIST, null);
    }

    public static void setSpotifyPlaylist(@NonNull Context context, @Nullable String playlist) {
        prefs(context).edit().putString(SPOTIFY_PLAYLIST, playlist).apply();
    }
}
