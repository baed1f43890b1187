/*
 * Keeps each font loaded from the assets in a static map for the life of the process, so each path
 * is read from the assets at most once.
 */
package co.selrania.android.application.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Fonts from the app's assets, by path (e.g. "fonts/Title-Bold.ttf"), each loaded once.
 */
public final class TypefaceUtils {

    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    private TypefaceUtils() {
    }

    /**
     * Synchronized, so two threads asking for the same new path at once don't both load it.
     */
    @NonNull
    public static synchronized Typeface load(@NonNull Context context, @NonNull String name) {
        Typeface typeface = sTypefaces.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            sTypefaces.put(name, typeface);
        }
        return typeface;
    }
}
