package co.selrania.android.collections.bindable.view;

import android.support.annotation.NonNull;

/**
 * A view that shows one item of a list.
 */
public interface IBindableView<T> {
    void bind(@NonNull T item);
}
