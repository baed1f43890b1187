/*
 * Binds a goodbye card's title and body text to a layout inflated from feed_card_goodbye. The
 * adapter creates it through from and passes each card to onBind.
 */
package com.briterio.feed.view;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briterio.cards.model.database.entity.Card;
import com.briterio.feed.R;

public class GoodbyeCardViewHolder extends CardViewHolder
{
    View rootView;
    TextView txtTitle;
    TextView txtBody;

    Card mCard;

    public GoodbyeCardViewHolder(@NonNull View view)
    {
        super(view);

        rootView = ButterKnife.findById(view, android.R.id.content);
        txtTitle = ButterKnife.findById(view, R.id.txt_title);
        txtBody = ButterKnife.findById(view, R.id.txt_body);
    }

    @NonNull
    public static GoodbyeCardViewHolder from(@NonNull ViewGroup parent)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_card_goodbye, parent, false);
        return new GoodbyeCardViewHolder(view);
    }

    @Override
    public void onBind(@NonNull Card card)
    {
        // The bound card is kept on the holder.
        mCard = card;

        // An empty or null title removes the view from the layout with GONE, so it takes no space.
        // The body below follows the same rule.
        if (!TextUtils.isEmpty(card.title))
        {
            txtTitle.setText(card.title);
            txtTitle.setVisibility(View.VISIBLE);
        }
        else
        {
            txtTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(card.body))
        {
            txtBody.setText(card.body);
            txtBody.setVisibility(View.VISIBLE);
        }
        else
        {
            txtBody.setVisibility(View.GONE);
        }
    }
}
