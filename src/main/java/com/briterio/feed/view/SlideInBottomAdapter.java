package com.briterio.feed.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import jp.wasabeef.recyclerview.animators.adapters.SlideInBottomAnimationAdapter;

/**
 * The feed list's adapter: the cards slide up from the bottom, and attach, detach and data changes
 * reach the wrapped list adapter, which starts and stops its cards.
 */
public class SlideInBottomAdapter extends SlideInBottomAnimationAdapter {

    public SlideInBottomAdapter(@NonNull RecyclerView.Adapter adapter) {
        super(adapter);
    }
}
