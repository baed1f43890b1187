/*
 * View holder for a practical-information card on the shared feed_card_info layout. Only the
 * practical container, title and body styles set it apart, and it keeps the base class's
 * hasImage().
 */
package com.briterio.feed.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briterio.feed.R;

/**
 * A card about practical information.
 */
public class PracticalCardViewHolder extends InfoCardViewHolder {
    public PracticalCardViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @NonNull
    public static PracticalCardViewHolder from(@NonNull ViewGroup parent) {
        // Inflated against the parent so it gets layout params, but not attached; the RecyclerView
        // attaches it.
        return new PracticalCardViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_card_info, parent, false));
    }

    @Override
    public int getContainerStyle() {
        return R.style.cards_practical_container;
    }

    @Override
    public int getTitleStyle() {
        return R.style.cards_practical_title;
    }

    @Override
    public int getBodyStyle() {
        return R.style.cards_practical_body;
    }
}
