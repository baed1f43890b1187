package co.selrania.android.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Joins the items with the separator, each between the prefix and suffix when given: ("a", "b"),
     * ",", "'", "'" gives 'a','b'.
     */
    @NonNull
    public static String implode(@NonNull Collection<String> items, @NonNull String separator,
                                 @Nullable String prefix, @Nullable String suffix) {
        StringBuilder out = new StringBuilder();
        for (String item : items) {
            if (out.length() > 0) out.append(separator);
            if (prefix != null) out.append(prefix);
            out.append(item);
            if (suffix != null) out.append(suffix);
        }
        return out.toString();
    }
}
