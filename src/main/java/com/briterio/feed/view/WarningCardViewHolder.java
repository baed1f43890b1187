/*
 * View holder for a warning card on the shared feed_card_info layout. It returns the warning
 * container, title and body styles, and hasImage() returns true.
 */
package com.briterio.feed.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briterio.feed.R;

/**
 * A warning card, with the warning colours and icon.
 */
public class WarningCardViewHolder extends InfoCardViewHolder {
    public WarningCardViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @NonNull
    public static WarningCardViewHolder from(@NonNull ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the item view itself; the parent
        // only supplies the layout params.
        return new WarningCardViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_card_info, parent, false));
    }

    @Override
    public int getContainerStyle() {
        return R.style.cards_warning_container;
    }

    @Override
    public int getTitleStyle() {
        return R.style.cards_warning_title;
    }

    @Override
    public int getBodyStyle() {
        return R.style.cards_warning_body;
    }

    @Override
    public boolean hasImage() {
        return true;
    }
}
