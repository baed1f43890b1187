/*
 * View holder for a partner card. It uses the same feed_card_info layout as the other info cards,
 * with the partner container, title and body styles and hasImage() returning true.
 */
package com.briterio.feed.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briterio.feed.R;

/**
 * A partner's card; its text is never cut short.
 */
public class PartnerCardViewHolder extends InfoCardViewHolder {
    public PartnerCardViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @NonNull
    public static PartnerCardViewHolder from(@NonNull ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the item view itself; the parent
        // only supplies the layout params.
        return new PartnerCardViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_card_info, parent, false));
    }

    @Override
    public int getContainerStyle() {
        return R.style.cards_partner_container;
    }

    @Override
    public int getTitleStyle() {
        return R.style.cards_partner_title;
    }

    @Override
    public int getBodyStyle() {
        return R.style.cards_partner_body;
    }

    @Override
    public boolean hasImage() {
        return true;
    }
}
