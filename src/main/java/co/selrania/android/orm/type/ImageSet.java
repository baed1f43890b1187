package co.selrania.android.orm.type;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * The sizes of one image, as the API sends them: [{"width": 320, "url": "..."}, ...]. Stored as
 * that JSON.
 */
public class ImageSet extends ArrayList<ImageSet.Image> {

    public static class Image {
        public int width;
        public String url;
    }

    /**
     * The url of the smallest image at least widthPx wide, else of the widest; -1 asks for the
     * widest. Null when the set is empty.
     */
    @Nullable
    public String getUrl(int widthPx) {
        Image best = null;
        for (Image image : this) {
            if (best == null) {
                best = image;
            } else if (widthPx < 0 || best.width < widthPx) {
                if (image.width > best.width) best = image;
            } else if (image.width >= widthPx && image.width < best.width) {
                best = image;
            }
        }
        return best == null ? null : best.url;
    }

    @Nullable
    public String getUrl(@NonNull Context context, int widthPx) {
        return getUrl(widthPx);
    }
}
