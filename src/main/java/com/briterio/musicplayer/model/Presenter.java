/*
 * Minimal presenter base holding one view: onTakeView stores it, and null drops it. onCreate and
 * onStop are empty hooks for subclasses.
 */
package com.briterio.musicplayer.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class Presenter<T> {
    private T mView;


    public void onTakeView(@Nullable T view) {
        mView = view;
    }

    public T getView() {
        return mView;
    }

    public void onCreate(@NonNull Context context) {

    }

    public void onStop() {

    }
}
