/*
 * Reveals a view group's children with one shared transition whose start is staggered per child.
 * start() sets bottom-side propagation and an optional epicenter on the transition passed in. It
 * then hides every child, begins a delayed transition and shows the children again, so the
 * framework animates each one from invisible to visible.
 */
package com.briterio.feed.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.transition.SidePropagation;
import android.support.transition.Transition;
import android.support.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Brings the children of a view group in with a transition, one after another from the bottom
 * (or from the given epicenter view).
 */
public class PropagatingTransition {

    private final ViewGroup mSceneRoot;
    @Nullable
    private final View mEpicenter;
    private final Transition mTransition;

    public PropagatingTransition(@NonNull ViewGroup sceneRoot, @Nullable View epicenter,
                                 @NonNull Transition transition, long duration) {
        mSceneRoot = sceneRoot;
        mEpicenter = epicenter;
        // setDuration returns the same transition, so the caller's object is stored here and later
        // changed by start().
        mTransition = transition.setDuration(duration);
    }

    public void start() {
        SidePropagation propagation = new SidePropagation();
        propagation.setSide(Gravity.BOTTOM);
        mTransition.setPropagation(propagation);
        if (mEpicenter != null) {
            final int[] location = new int[2];
            // The epicenter's window position is captured once, here. Its width and height are
            // read each time the transition asks for the epicenter.
            mEpicenter.getLocationInWindow(location);
            mTransition.setEpicenterCallback(new Transition.EpicenterCallback() {
                @Override
                public android.graphics.Rect onGetEpicenter(@NonNull Transition transition) {
                    return new android.graphics.Rect(location[0], location[1],
                            location[0] + mEpicenter.getWidth(), location[1] + mEpicenter.getHeight());
                }
            });
        }
        for (int i = 0; i < mSceneRoot.getChildCount(); i++) {
            mSceneRoot.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        // The children must be invisible before this call so that the captured start state differs
        // from the visible end state. Without the first loop nothing would animate.
        TransitionManager.beginDelayedTransition(mSceneRoot, mTransition);
        for (int i = 0; i < mSceneRoot.getChildCount(); i++) {
            mSceneRoot.getChildAt(i).setVisibility(View.VISIBLE);
        }
    }
}
