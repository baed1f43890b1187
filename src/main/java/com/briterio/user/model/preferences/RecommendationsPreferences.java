/*
 * Keeps two string sets in a private preferences file named Recommendations: removed artist ids,
 * stored and read as given, and artist entries. storeArtistIds joins each triplet's fields with
 * ";-;" and loadArtistIds splits them back. Because sets are stored, order is lost and identical
 * entries collapse into one.
 */
package com.briterio.user.model.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.briterio.user.model.provider.Triplet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecommendationsPreferences {

    private static final String PREF_FILE = "Recommendations";

    private static final String PREF_KEY_ARTISTS = "artists";
    private static final String PREF_KEY_REMOVED_ARTISTS = "removed_artists";

    private RecommendationsPreferences() {
    }

    public static void storeRemovedArtistIds(@NonNull Context context, @NonNull Set<String> ids) {
        getPrefs(context).edit().remove(PREF_KEY_REMOVED_ARTISTS).putStringSet(PREF_KEY_REMOVED_ARTISTS, ids).apply();
    }

    public static Set<String> getRemovedArtistIds(@NonNull Context context) {
        // Returns an empty set when nothing was stored. A copy, so a caller's change is a change
        // that the preferences see when it is stored.
        return new HashSet<>(getPrefs(context).getStringSet(PREF_KEY_REMOVED_ARTISTS, new HashSet<String>()));
    }

    public static void storeArtistIds(@NonNull Context context,
                                      @Nullable List<Triplet<String, String, String>> artistData) {

        // A null artistData stores an empty set, which replaces any entries held before.
        Set<String> set = new HashSet<>();

        if (artistData != null) {
            for (Triplet<String, String, String> item : artistData) {
                // ("a","b",null) becomes "a;-;b" and ("a","b","c") becomes "a;-;b;-;c"; a null
                // first or second field is written as the text "null".
                String value = item.first + ";-;" + item.second;
                if (item.third != null) {
                    value += ";-;" + item.third;
                }

                set.add(value);
            }
        }

        store(context, set);
    }

    private static void store(@NonNull Context context, @Nullable Set<String> ids) {
        // Both steps commit synchronously, so once store returns the new set has replaced the old
        // one.
        getPrefs(context).edit().remove(PREF_KEY_ARTISTS).commit();  // Synchronously remove current value

        getPrefs(context).edit().putStringSet(PREF_KEY_ARTISTS, ids).commit();
    }

    @NonNull
    public static List<Triplet<String, String, String>> loadArtistIds(@NonNull Context context) {
        List<Triplet<String, String, String>> list = new ArrayList<>();

        Set<String> set = getPrefs(context).getStringSet(PREF_KEY_ARTISTS, new HashSet<String>());
        // Nothing stored gives an empty, modifiable list.
        if (set.isEmpty()) {
            return list;
        }

        for (String item : set) {
            // split drops trailing empty strings, so "a;-;b" gives two parts and is passed on as
            // ("a","b",null); missing fields fall back to "" and null.
            String[] parts = item.split(";-;");

            list.add(Triplet.create(parts.length > 0 ? parts[0] : "",
                    parts.length > 1 ? parts[1] : "",
                    parts.length > 2 ? parts[2] : null));
        }

        return list;
    }

    @NonNull
    private static SharedPreferences getPrefs(@NonNull Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
}
