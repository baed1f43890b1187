/*
 * Holds at most one view: attaching first runs onViewDetached for the previous view, then stores
 * the new one and runs onViewAttached. A null view only detaches.
 */
package com.briterio.base.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Drives one view; attachView(null) detaches it.
 */
public class Presenter<V> {

    @Nullable
    private V mView;

    public void attachView(@Nullable V view) {
        if (mView != null) {
            onViewDetached();
        }
        mView = view;
        if (view != null) {
            onViewAttached(view);
        }
    }

    protected void onViewAttached(@NonNull V view) {
    }

    protected void onViewDetached() {
    }

    @Nullable
    public V getView() {
        return mView;
    }
}
