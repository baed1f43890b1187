/*
 * View holder for a news card on the shared feed_card_info layout. Only the news container, title
 * and body style resources it returns set it apart.
 */
package com.briterio.feed.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briterio.feed.R;

/**
 * A news item of the festival.
 */
public class NewsCardViewHolder extends InfoCardViewHolder {
    public NewsCardViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @NonNull
    public static NewsCardViewHolder from(@NonNull ViewGroup parent) {
        // The parent supplies the layout params. attachToRoot stays false because the RecyclerView
        // adds the view itself.
        return new NewsCardViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_card_info, parent, false));
    }

    @Override
    public int getContainerStyle() {
        return R.style.cards_news_container;
    }

    @Override
    public int getTitleStyle() {
        return R.style.cards_news_title;
    }

    @Override
    public int getBodyStyle() {
        return R.style.cards_news_body;
    }
}
