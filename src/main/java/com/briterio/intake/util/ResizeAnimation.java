/*
 * Animation that changes a view's layout width and height linearly from the starting sizes to the
 * target sizes, requesting a new layout on every frame.
 */
package com.briterio.intake.util;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout size. It attaches itself to the view, so start() is all it takes.
 */
public class ResizeAnimation extends Animation {

    private final View mView;
    private final float mFromWidth;
    private final float mFromHeight;
    private final float mToWidth;
    private final float mToHeight;

    public ResizeAnimation(@NonNull View view, float fromWidth, float fromHeight, float toWidth, float toHeight) {
        mView = view;
        mFromWidth = fromWidth;
        mFromHeight = fromHeight;
        mToWidth = toWidth;
        mToHeight = toHeight;
        // Registers this animation on the view, so the view is the one driving
        // applyTransformation().
        view.setAnimation(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, a width going from 100 to 300 at time 0.25 gives 150; the cast drops any
        // fraction.
        mView.getLayoutParams().width = (int) (mFromWidth + (mToWidth - mFromWidth) * interpolatedTime);
        mView.getLayoutParams().height = (int) (mFromHeight + (mToHeight - mFromHeight) * interpolatedTime);
        // Changing the layout params alone does not resize the view; the new layout pass applies
        // them.
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
