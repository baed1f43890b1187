/*
 * Binds one artist-recommendation card in the feed. from() inflates the card layout and the
 * constructor looks up its views. onBind picks a style, favourite-button type, image overlay,
 * widget package and tracking id from card.tag. It then fills the title, body and image, embeds a
 * widget from CoreApp in detailContainer, and binds the favourite button to the card's artist. A
 * click on the root view tracks the click and opens the card's URI using methods of
 * CardViewHolder.
 */
package com.briterio.feed.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.selrania.android.application.util.TypefaceUtils;

import com.briterio.base.CoreApp;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.util.StyleUtil;
import com.briterio.cards.model.database.entity.Card;
import com.briterio.feed.R;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.performers.view.FavoriteButton;
import com.squareup.picasso.Picasso;

public class ArtistRecommendationCardViewHolder extends CardViewHolder implements View.OnClickListener {

    View rootView;
    ImageView imgImage;
    TextView txtTitle;
    TextView txtPerformanceInfo;
    ViewGroup detailContainer;
    View imageOverlay;
    FavoriteButton mFavoriteButton;
    /**
     * Set in onBind and read by onClick and the artist lookup; it refers to the last bound card.
     */
    Card mCard;

    public ArtistRecommendationCardViewHolder(@NonNull View itemView) {
        super(itemView);
        // Click target is the child with android.R.id.content, not itemView itself.
        rootView = ButterKnife.findById(itemView, android.R.id.content);
        imgImage = ButterKnife.findById(itemView, R.id.img_image);
        txtTitle = ButterKnife.findById(itemView, R.id.txt_title);
        txtPerformanceInfo = ButterKnife.findById(itemView, R.id.txt_performanceinfo);
        detailContainer = ButterKnife.findById(itemView, R.id.detail_container);
        imageOverlay = ButterKnife.findById(itemView, R.id.img_image_overlay);
        mFavoriteButton = ButterKnife.findById(itemView, R.id.btn_favorite);
        mFavoriteButton.setType(FavoriteButton.TYPE_SMALL);
        rootView.setOnClickListener(this);
    }

    @NonNull
    public static ArtistRecommendationCardViewHolder from(@NonNull ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.feed_card_artistrecommendation, parent, false);
        return new ArtistRecommendationCardViewHolder(view);
    }

    /**
     * Reads the background, text colours, typeface names and text sizes from style resources.
     * Colours default to DKGRAY, and sizes default to the view's current pixel size. The typeface
     * changes only when the style names one, so otherwise a recycled holder keeps its previous
     * typeface.
     */
    private void applyStyle(@NonNull Context c, @StyleRes int containerStyle, @StyleRes int titleStyle, @StyleRes int labelStyle) {
        rootView.setBackground(StyleUtil.getDrawableFromStyle(c, containerStyle, android.R.attr.background));

        txtTitle.setTextColor(StyleUtil.getColorFromStyle(c, titleStyle, android.R.attr.textColor, Color.DKGRAY));
        String titleTypeface = StyleUtil.getStringFromStyle(c, titleStyle, R.attr.typeface);
        if (!TextUtils.isEmpty(titleTypeface)) {
            txtTitle.setTypeface(TypefaceUtils.load(c, titleTypeface));
        }
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, StyleUtil.getDimenFromStyle(c, titleStyle, android.R.attr.textSize, (int) txtTitle.getTextSize()));

        txtPerformanceInfo.setTextColor(StyleUtil.getColorFromStyle(c, labelStyle, android.R.attr.textColor, Color.DKGRAY));
        String infoTypeface = StyleUtil.getStringFromStyle(c, labelStyle, R.attr.typeface);
        if (!TextUtils.isEmpty(infoTypeface)) {
            txtPerformanceInfo.setTypeface(TypefaceUtils.load(c, infoTypeface));
        }
        txtPerformanceInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, StyleUtil.getDimenFromStyle(c, labelStyle, android.R.attr.textSize, (int) txtPerformanceInfo.getTextSize()));
    }

    @Override
    public void onBind(@NonNull Card card) {
        mCard = card;
        final Context context = itemView.getContext();
        String packageName;
        // Default tracking id for the friends style; both spotify branches replace it.
        String appIdForTracking = "facebook-card";
        if (!TextUtils.isEmpty(card.tag)) {
            String tag = card.tag;
            // "facebook" and any unknown tag share the default branch, which matches the empty-tag
            // branch below. Every path sets the style, button type, overlay visibility and
            // packageName, because holders are reused for different cards.
            switch (tag) {
                case "spotify_suggestions":
                    applyStyle(context, R.style.cards_artistrecommend_container_spotify,
                        R.style.cards_artistrecommend_title_spotify,
                        R.style.cards_artistrecommend_label_spotify);

                    mFavoriteButton.setType(FavoriteButton.TYPE_CARD_COLOR);
                    packageName = "com.briterio.musicplayer";
                    imageOverlay.setVisibility(View.VISIBLE);
                    appIdForTracking = "suggestion-card";
                    break;

                case "spotify_recommended":
                    applyStyle(context, R.style.cards_artistrecommend_container_spotify,
                        R.style.cards_artistrecommend_title_spotify,
                        R.style.cards_artistrecommend_label_spotify);

                    mFavoriteButton.setType(FavoriteButton.TYPE_CARD_COLOR);
                    packageName = "com.briterio.musicplayer";
                    imageOverlay.setVisibility(View.VISIBLE);
                    appIdForTracking = "recommendation-card";
                    break;

                case "facebook":
                default:
                    applyStyle(context, R.style.cards_artistrecommend_container_friends,
                        R.style.cards_artistrecommend_title_friends,
                        R.style.cards_artistrecommend_label_friends);

                    mFavoriteButton.setType(FavoriteButton.TYPE_SMALL);
                    imageOverlay.setVisibility(View.GONE);
                    packageName = "com.briterio.login";
                    break;
            }
        } else {
            applyStyle(context, R.style.cards_artistrecommend_container_friends,
                R.style.cards_artistrecommend_title_friends,
                R.style.cards_artistrecommend_label_friends);

            mFavoriteButton.setType(FavoriteButton.TYPE_SMALL);
            imageOverlay.setVisibility(View.GONE);
            packageName = "com.briterio.login";
        }

        // Empty values are written as "" so a reused holder does not keep text from an earlier
        // card.
        if (!TextUtils.isEmpty(card.title)) {
            txtTitle.setText(card.title);
        } else {
            txtTitle.setText("");
        }
        if (!TextUtils.isEmpty(card.card_image)) {
            Picasso.with(context).load(card.card_image).into(imgImage);
        } else {
            // Cancels any pending Picasso load into this view before loading the placeholder, so a
            // late earlier request cannot overwrite it.
            resetImage();
            Picasso.with(context).load(R.drawable.img_thumbs_artist_bigger).into(imgImage);
        }

        if (!TextUtils.isEmpty(card.body)) {
            txtPerformanceInfo.setText(card.body);
        } else {
            txtPerformanceInfo.setText("");
        }
        // Parsing failures are ignored, which leaves the colour set by applyStyle.
        if (card.body_color != null) {
            try {
                int color = Color.parseColor(card.body_color);
                txtPerformanceInfo.setTextColor(color);
            } catch (Exception exc) {
                // No color
            }
        }

        // artistId is always sent as a string; artistName is sent only when related_title is not
        // empty.
        Bundle bundle = new Bundle();
        bundle.putString("artistId", String.valueOf(card.artist_id));
        if (!TextUtils.isEmpty(card.related_title)) {
            bundle.putString("artistName", card.related_title);
        }

        // Clearing first stops widgets from piling up on rebinds. When getWidget returns null the
        // container stays empty.
        detailContainer.removeAllViews();
        View arView = CoreApp.from(itemView.getContext()).getWidget(itemView.getContext(), packageName, "artistrecommendationwidget", detailContainer, bundle);

        if (arView != null) {
            detailContainer.addView(arView);
        }

        // Tracking info is set only when the artist is found locally; the button is bound either
        // way.
        Artist a = DataProviders.from(itemView.getContext()).get(ArtistDataProvider.class).find(mCard.artist_id + "");
        if (a != null) {
            mFavoriteButton.setTrackingInfo(appIdForTracking, a.name);
        }
        // artist_id is narrowed to int, so values outside the int range would wrap.
        mFavoriteButton.bind((int) card.artist_id);
        mFavoriteButton.rebuildCardsOnToggle(false);
    }

    /**
     * Does nothing when imgImage was not found in the layout.
     */
    protected void resetImage() {
        if (imgImage != null) {
            Picasso.with(imgImage.getContext()).cancelRequest(imgImage);
            imgImage.setImageDrawable(null);
        }
    }

    @Override
    public void onClick(View v) {
        trackOnClick();
        openUri(v.getContext(), mCard);
    }
}
