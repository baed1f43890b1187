/*
 * Screen measurements read from the context's display metrics.
 */
package co.selrania.android.application.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * Multiplies dp by the display density; for example, 16 dp at a density of 2.0 gives 32.0 px.
     */
    public static float dp2px(@NonNull Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getWidthPx(@NonNull Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightPx(@NonNull Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
