/*
 * View holder for an Instagram post card. It reuses the shared feed_card_info layout and differs
 * from the other info cards only in its instagram container, title and body styles and in
 * returning true from hasImage().
 */
package com.briterio.feed.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briterio.feed.R;

/**
 * A post from the festival's Instagram.
 */
public class InstagramCardViewHolder extends InfoCardViewHolder {
    public InstagramCardViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @NonNull
    public static InstagramCardViewHolder from(@NonNull ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the item view itself; the parent
        // only supplies the layout params.
        return new InstagramCardViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_card_info, parent, false));
    }

    @Override
    public int getContainerStyle() {
        return R.style.cards_instagram_container;
    }

    @Override
    public int getTitleStyle() {
        return R.style.cards_instagram_title;
    }

    @Override
    public int getBodyStyle() {
        return R.style.cards_instagram_body;
    }

    @Override
    public boolean hasImage() {
        return true;
    }
}
