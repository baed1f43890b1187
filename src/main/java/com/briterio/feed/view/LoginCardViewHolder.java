/*
 * View holder for the card that invites a login. It is built on the shared feed_card_info layout;
 * its login container, title and body styles are all that set it apart, and it keeps the base
 * class's hasImage().
 */
package com.briterio.feed.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briterio.feed.R;

/**
 * A card that invites the user to log in.
 */
public class LoginCardViewHolder extends InfoCardViewHolder {
    public LoginCardViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @NonNull
    public static LoginCardViewHolder from(@NonNull ViewGroup parent) {
        // Inflated against the parent so it gets layout params, but not attached; the RecyclerView
        // attaches it.
        return new LoginCardViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_card_info, parent, false));
    }

    @Override
    public int getContainerStyle() {
        return R.style.cards_login_container;
    }

    @Override
    public int getTitleStyle() {
        return R.style.cards_login_title;
    }

    @Override
    public int getBodyStyle() {
        return R.style.cards_login_body;
    }
}
