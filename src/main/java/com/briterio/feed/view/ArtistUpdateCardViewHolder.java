/*
 * Binds an artist-update feed card into a layout with an image, a title, a body and three status
 * tags, and opens the card when tapped. onBind fits the title into two lines, then fits the body
 * into two or three lines depending on whether the title wrapped. Each fit goes through
 * handleEllipsize, which marks the holder as having detail when text was cut, so openUri in the
 * base class goes to the detail screen instead of the card's uri. Colours come from strings on the
 * card, and unparsable values are ignored.
 */
package com.briterio.feed.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.selrania.android.application.util.ScreenUtils;

import com.briterio.cards.model.database.entity.Card;
import com.briterio.feed.R;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.squareup.picasso.Picasso;

public class ArtistUpdateCardViewHolder extends CardViewHolder implements View.OnClickListener {
    ImageView imgImage;
    TextView txtTitle;
    TextView txtBody;
    View rootView;

    Card mCard;

    private final View imgReplaceContainer;
    private final TextView imgReplaceTitle;

    private final View imgCancelledContainer;
    private final TextView imgCancelledTitle;

    private final View imgDelayedContainer;
    private final TextView imgDelayedTitle;

    private Artist mArtist;
    private ArtistDataProvider mArtistDataProvider;

    public ArtistUpdateCardViewHolder(@NonNull View itemView) {
        super(itemView);

        // The click listener is set on this view, not on itemView itself, so only taps inside it
        // open the card.
        rootView = ButterKnife.findById(itemView, android.R.id.content);
        imgImage = ButterKnife.findById(itemView, R.id.img_image);
        txtTitle = ButterKnife.findById(itemView, R.id.txt_title);
        txtBody = ButterKnife.findById(itemView, R.id.txt_body);

        imgReplaceContainer = ButterKnife.findById(itemView, R.id.img_tag_update_container);
        imgReplaceTitle = ButterKnife.findById(itemView, R.id.img_tag_update_title);

        imgCancelledContainer = ButterKnife.findById(itemView, R.id.img_tag_cancelled_container);
        imgCancelledTitle = ButterKnife.findById(itemView, R.id.img_tag_cancelled_title);

        imgDelayedContainer = ButterKnife.findById(itemView, R.id.img_tag_delayed_container);
        imgDelayedTitle = ButterKnife.findById(itemView, R.id.img_tag_delayed_title);

        rootView.setOnClickListener(this);
    }

    @NonNull
    public static ArtistUpdateCardViewHolder from(@NonNull ViewGroup parent) {
        return new ArtistUpdateCardViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_card_artistupdate, parent, false));
    }

    @Override
    public void onBind(@NonNull final Card card) {
        Context context = itemView.getContext();
        mCard = card;

        handleEllipsize(txtTitle, card.title, 2);
        // Posted so that it runs after the title has been set, which lets getLineCount tell
        // whether the title took more than one line: a wrapped title leaves the body two lines, a
        // one-line title leaves it three.
        txtTitle.post(new Runnable() {
            @Override
            public void run() {
                handleEllipsize(txtBody, card.body, txtTitle.getLineCount() > 1 ? 2 : 3);
            }
        });

        // Color.parseColor throws on an unknown format, and the exception is swallowed. When a
        // colour is null or invalid, the view keeps whatever colour it already had.
        if(card.bg_color != null) {
            try {
                rootView.setBackgroundColor(Color.parseColor(card.bg_color));
            } catch (Exception e) {
            }
        }

        if(card.font_color != null) {
            try {
                txtTitle.setTextColor(Color.parseColor(card.font_color));
            } catch (Exception e) {
            }
        }

        if(card.body_color != null) {
            try {
                txtBody.setTextColor(Color.parseColor(card.body_color));
            } catch (Exception e) {
            }
        }

        // An empty or null card_image falls back to a bundled drawable. resetImage first cancels
        // any Picasso request still pending on this recycled ImageView, so an older load cannot
        // land over the placeholder.
        if(!TextUtils.isEmpty(card.card_image)) {
            Picasso.with(context)
                    .load(card.card_image)
                    .into(imgImage);
        } else {
            resetImage();
            Picasso.with(context)
                    .load(R.drawable.img_thumbs_artist_bigger)
                    .into(imgImage);
        }

        // All three tags are hidden before one is chosen, because a recycled holder may still show
        // the tag of its previous card. An info_state other than 0, 1 or 2 leaves every tag
        // hidden.
        imgCancelledContainer.setVisibility(View.GONE);
        imgReplaceContainer.setVisibility(View.GONE);
        imgDelayedContainer.setVisibility(View.GONE);

        switch ((int)card.info_state) {
            case 0 :    // Cancelled
                imgCancelledContainer.setVisibility(View.VISIBLE);
                break;
            case 1 :    // Delayed
                imgDelayedContainer.setVisibility(View.VISIBLE);
                break;
            case 2 :    // Replace
                imgReplaceContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Cuts text to fit about maxNumberOfLines lines of the view's width, less 16dp of padding on
     * each side. The limit treats all lines as one long line. For example, a 1080px view at
     * density 3 has 48px padding, so two lines give (1080 − 96) × 2 = 1968px of text.
     */
    private void handleEllipsize(final TextView view, final String text, final int maxNumberOfLines) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int padding = (int) ScreenUtils.dp2px(view.getContext(), 16);

                view.setText(TextUtils.ellipsize(text, view.getPaint(),
                        (view.getMeasuredWidth() - (padding * 2)) * maxNumberOfLines,
                        TextUtils.TruncateAt.END,
                        false,
                        new TextUtils.EllipsizeCallback() {
                            @Override
                            public void ellipsized(int start, int end) {
                                // The callback gives the cut range, and a start of 0 is taken to
                                // mean nothing was cut. Any real cut sets the detail flag that the
                                // base class cleared in bind.
                                if (start != 0) {
                                    setHasDetail(true);
                                }
                            }
                        }));
            }
        };

        // A measured width of 0 means the view has not been laid out yet. Posting the work defers
        // it until after layout, when the width is known.
        if (view.getMeasuredWidth() == 0) {
            // Do this so we can render the layout and then fetch the width
            view.post(runnable);
        } else {
            // We got a measuredWidth, let's render the text
            runnable.run();
        }
    }

    protected void resetImage() {
        if(imgImage != null) {
            Picasso.with(imgImage.getContext()).cancelRequest(imgImage);
            imgImage.setImageDrawable(null);
        }
    }

    /**
     * The user has tapped the view: opens the card's detail page or its uri.
     */
    @Override
    public void onClick(View v) {
        trackOnClick();
        // Passes imgImage as the shared view for the transition when the detail screen opens.
        openUri(v.getContext(), mCard, imgImage);
    }

}
