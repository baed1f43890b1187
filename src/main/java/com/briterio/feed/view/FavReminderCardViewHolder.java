/*
 * A favourites-reminder variant of the info card with its own container, title and body styles. It
 * always reports having an image and uses the fixed favourite icon as that image. A tap opens the
 * app's "intake" path through CoreApp instead of the card's uri.
 */
package com.briterio.feed.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briterio.base.CoreApp;
import com.briterio.cards.model.database.entity.Card;
import com.briterio.feed.R;
import com.squareup.picasso.Picasso;

public class FavReminderCardViewHolder extends InfoCardViewHolder {
    public FavReminderCardViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @NonNull
    public static FavReminderCardViewHolder from(@NonNull ViewGroup parent) {
        return new FavReminderCardViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_card_favreminder, parent, false));
    }

    @Override
    public int getContainerStyle() {
        return R.style.cards_fav_container;
    }

    @Override
    public int getTitleStyle() {
        return R.style.cards_social_favorites_title;
    }

    @Override
    public int getBodyStyle() {
        return R.style.cards_social_favorites_body;
    }

    /**
     * Shows the favourite icon and cancels any pending Picasso load on the view. It also rewrites
     * the title and body from the last stored card, without ellipsizing them.
     */
    @Override
    protected void resetImage() {
        imgImage.setVisibility(View.VISIBLE);
        imgImage.setImageResource(R.drawable.img_action_fav);
        Picasso.with(imgImage.getContext()).cancelRequest(imgImage);
        if(mCard != null) {
            txtTitle.setText(mCard.title);
            txtBody.setText(mCard.body);
        }
    }

    @Override
    public boolean hasImage() {
        return true;
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        CoreApp.from(context).open(context, CoreApp.from(context).getUriBuilder()
                .setPath("intake")
                .build());
    }

    @Override
    public void onBind(@NonNull Card card) {
        // Runs the parent binding first, then forces the image visible and writes the full title
        // and body, replacing any text the parent set.
        super.onBind(card);
        imgImage.setVisibility(View.VISIBLE);
        txtTitle.setText(card.title);
        txtBody.setText(card.body);
    }
}
