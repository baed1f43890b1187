package co.selrania.android.media.graphics;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * The id of the app's drawable with that name, 0 when there is none.
     */
    @DrawableRes
    public static int getDrawableId(@NonNull Context context, @NonNull String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
