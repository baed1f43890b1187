/*
 * View holder for a card leading to a social network, on the shared feed_card_info layout. Only
 * the social container, title and body styles set it apart, and it keeps the base class's
 * hasImage().
 */
package com.briterio.feed.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briterio.feed.R;

/**
 * A card that leads to one of the festival's social networks.
 */
public class SocialCardViewHolder extends InfoCardViewHolder {
    public SocialCardViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @NonNull
    public static SocialCardViewHolder from(@NonNull ViewGroup parent) {
        // The parent supplies the layout params. attachToRoot stays false because the RecyclerView
        // adds the view itself.
        return new SocialCardViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_card_info, parent, false));
    }

    @Override
    public int getContainerStyle() {
        return R.style.cards_social_container;
    }

    @Override
    public int getTitleStyle() {
        return R.style.cards_social_title;
    }

    @Override
    public int getBodyStyle() {
        return R.style.cards_social_body;
    }
}
