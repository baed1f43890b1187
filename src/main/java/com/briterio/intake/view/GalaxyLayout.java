/*
 * Shows small images spaced evenly on a ring that can turn and pulse. Each image is centred in one
 * inner container and pushed outward by translation, so rotating or scaling that container moves
 * the whole ring. Detaching cancels both animations, so they must be started again after the view
 * is reattached.
 */
package com.briterio.intake.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import co.selrania.android.application.util.ScreenUtils;

/**
 * A slowly turning ring of small images ("asteroids") around the centre, which may pulse.
 */
public class GalaxyLayout extends FrameLayout {

    private static final int ASTEROID_DP = 24;

    /**
     * The animators act on this container, so asteroids must be added here.
     */
    private final FrameLayout mChildContainer;
    private ObjectAnimator mRotation;
    private ObjectAnimator mPulse;

    public GalaxyLayout(@NonNull Context context) {
        this(context, null);
    }

    public GalaxyLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        mChildContainer = new FrameLayout(context);
        addView(mChildContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @NonNull
    public ViewGroup getChildContainer() {
        return mChildContainer;
    }

    public void removeAllAsteroids() {
        mChildContainer.removeAllViews();
    }

    /**
     * Puts the image on the ring; the asteroids spread evenly around it.
     */
    public void addAsteroid(@NonNull ImageView asteroid) {
        int size = (int) ScreenUtils.dp2px(getContext(), ASTEROID_DP);
        mChildContainer.addView(asteroid, new LayoutParams(size, size, Gravity.CENTER));
        int count = mChildContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            // Every image is re-spaced on each add. With 4 images the angles are 0, π/2, π and
            // 3π/2, which place them right, below, left and above, since screen y grows downwards.
            double angle = 2 * Math.PI * i / count;
            // A third of the shorter side at call time: 300 by 450 px gives 100 px. Before the
            // first layout the size is 0, so every image sits at the centre.
            float radius = Math.min(getWidth(), getHeight()) / 3f;
            mChildContainer.getChildAt(i).setTranslationX((float) (radius * Math.cos(angle)));
            mChildContainer.getChildAt(i).setTranslationY((float) (radius * Math.sin(angle)));
        }
    }

    public void setPulsing(boolean pulsing) {
        // Repeated calls with the same value do nothing. scaleX runs from 1 to 1.1 and back, 800
        // ms each way.
        if (pulsing && mPulse == null) {
            mPulse = ObjectAnimator.ofFloat(mChildContainer, "scaleX", 1f, 1.1f);
            mPulse.setRepeatMode(ValueAnimator.REVERSE);
            mPulse.setRepeatCount(ValueAnimator.INFINITE);
            mPulse.setDuration(800);
            mPulse.start();
        } else if (!pulsing && mPulse != null) {
            mPulse.cancel();
            mPulse = null;
        }
    }

    /**
     * Starts the ring turning.
     */
    public void start() {
        // A second call while turning does nothing. One turn takes 60 s at an even speed, so the
        // wrap from 360 to 0 shows no jump.
        if (mRotation == null) {
            mRotation = ObjectAnimator.ofFloat(mChildContainer, "rotation", 0f, 360f);
            mRotation.setInterpolator(new LinearInterpolator());
            mRotation.setRepeatCount(ValueAnimator.INFINITE);
            mRotation.setDuration(60000);
            mRotation.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        setPulsing(false);
        if (mRotation != null) {
            mRotation.cancel();
            mRotation = null;
        }
        super.onDetachedFromWindow();
    }
}
