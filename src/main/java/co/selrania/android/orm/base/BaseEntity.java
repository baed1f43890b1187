package co.selrania.android.orm.base;

import android.support.annotation.NonNull;

/**
 * A stored object; getId gives its key as text.
 */
public interface BaseEntity {
    @NonNull
    String getId();
}
