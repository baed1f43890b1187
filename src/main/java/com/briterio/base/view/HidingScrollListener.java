/*
 * Tracks how far the toolbar should be pushed off screen during RecyclerView scrolling and reports
 * that distance to the subclass through onMoved.
 */
package com.briterio.base.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

/**
 * Created this class to animate the toolbar during scrolling
 */
public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {
    private Toolbar mToolbar;
    private int mToolbarOffset = 0;
    private int mToolbarHeight = -1;

    public HidingScrollListener(@NonNull final Toolbar toolbar) {
        this.mToolbar = toolbar;
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The offset is clamped to 0..toolbar height and reported before this event's dy is added,
        // so each report lags one event. With height 100, offset 90 and dy 30, the offset becomes
        // 120 and is clamped to 100 on the next event.
        mToolbarHeight = mToolbar.getHeight();
        clipToolbarOffset();
        onMoved(mToolbarOffset);

        if ((mToolbarOffset < mToolbarHeight && dy > 0) || (mToolbarOffset > 0 && dy < 0)) {
            mToolbarOffset += dy;
        }
    }

    private void clipToolbarOffset() {
        mToolbarHeight = mToolbar.getHeight();
        if (mToolbarOffset > mToolbarHeight) {
            mToolbarOffset = mToolbarHeight;
        } else if (mToolbarOffset < 0) {
            mToolbarOffset = 0;
        }
    }

    public abstract void onMoved(int distance);
}
