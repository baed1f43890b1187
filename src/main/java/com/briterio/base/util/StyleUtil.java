/*
 * Reads one attribute at a time, either from a style resource or, for the status bar, from the
 * context's theme. Each read goes through a one-slot TypedArray that is recycled in finally, so it
 * is returned even when the read throws.
 */
package com.briterio.base.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;

/**
 * Reads single attributes of a style resource, so that views can take their look from styles.
 */
public final class StyleUtil {

    private StyleUtil() {
    }

    public static int getColorFromStyle(@NonNull Context context, @StyleRes int style, @AttrRes int attr, int defaultColor) {
        TypedArray a = context.obtainStyledAttributes(style, new int[]{attr});
        try {
            // If the style does not set the attribute, defaultColor is returned.
            return a.getColor(0, defaultColor);
        } finally {
            a.recycle();
        }
    }

    /**
     * A dimension of the style in pixels, or the default when the style has none.
     */
    public static float getDimenFromStyle(@NonNull Context context, @StyleRes int style, @AttrRes int attr, int defaultPx) {
        TypedArray a = context.obtainStyledAttributes(style, new int[]{attr});
        try {
            // getDimension converts the unit to pixels with the display metrics, for example 8dp
            // at density 2 gives 16f; the int default is widened to float.
            return a.getDimension(0, defaultPx);
        } finally {
            a.recycle();
        }
    }

    @Nullable
    public static String getStringFromStyle(@NonNull Context context, @StyleRes int style, @AttrRes int attr) {
        TypedArray a = context.obtainStyledAttributes(style, new int[]{attr});
        try {
            // Null when the style does not set the attribute.
            return a.getString(0);
        } finally {
            a.recycle();
        }
    }

    @Nullable
    public static Drawable getDrawableFromStyle(@NonNull Context context, @StyleRes int style, @AttrRes int attr) {
        TypedArray a = context.obtainStyledAttributes(style, new int[]{attr});
        try {
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }

    /**
     * The height of the status bar when the theme draws under it (translucent status), else 0.
     */
    public static int getStatusBarPadding(@NonNull Context context) {
        // This overload reads the current theme rather than a style resource.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.windowTranslucentStatus});
        boolean translucent;
        try {
            translucent = a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
        if (!translucent) {
            return 0;
        }
        // Looks up the platform's dimen by name at run time; an id of 0 means it was not found,
        // and the method then returns 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
