/*
 * Binds an info-style card: title and body text truncated to fit, optional colours parsed from the
 * card, an optional image loaded with Picasso, and a "more info" button that logs an action and
 * opens the card's link. onBind sets every view again on each call, so a recycled holder carries
 * nothing over from its previous card. The style getters and hasImage let subclasses change the
 * defaults, and PartnerCardViewHolder skips truncation. Tapping the card root or the more-info
 * button opens the card through openUri.
 */
package com.briterio.feed.view;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.selrania.android.application.util.ScreenUtils;

import com.briterio.base.analytics.Analytics;
import com.briterio.base.util.StyleUtil;
import com.briterio.cards.model.database.entity.Card;
import com.briterio.feed.R;
import com.squareup.picasso.Picasso;

public class InfoCardViewHolder extends CardViewHolder implements View.OnClickListener
{
    View rootView;
    ImageView imgImage;
    TextView txtTitle;
    TextView txtBody;
    TextView btnMoreInfo;
    View containerMoreInfo;
    View separatorMoreInfo;

    Card mCard;

    /**
     * Views that may be missing from a layout, such as imgImage and the more-info container, are
     * checked for null before use.
     */
    public InfoCardViewHolder(@NonNull View view)
    {
        super(view);

        rootView = ButterKnife.findById(view, android.R.id.content);
        imgImage = ButterKnife.findById(view, R.id.img_image);
        txtTitle = ButterKnife.findById(view, R.id.txt_title);
        txtBody = ButterKnife.findById(view, R.id.txt_body);
        btnMoreInfo = ButterKnife.findById(view, R.id.btn_more_info);
        containerMoreInfo = ButterKnife.findById(view, R.id.btn_more_info_container);
        separatorMoreInfo = ButterKnife.findById(view, R.id.more_info_separator);

        rootView.setOnClickListener(this);
    }

    @NonNull
    public static InfoCardViewHolder from(@NonNull ViewGroup parent)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_card_info, parent, false);
        return new InfoCardViewHolder(view);
    }

    /**
     * Default background style, used when bg_color is missing or cannot be parsed.
     */
    @StyleRes
    public int getContainerStyle()
    {
        return R.style.cards_info_container;
    }

    @StyleRes
    public int getTitleStyle()
    {
        return R.style.cards_info_title;
    }

    @StyleRes
    public int getBodyStyle()
    {
        return R.style.cards_info_body;
    }

    @Override
    public void onBind(@NonNull final Card card)
    {
        mCard = card;

        // The more-info container starts hidden on every bind. It is shown here when the card has
        // an action tag and a link to follow. The ellipsize callback can also show it later, once
        // the text turns out to be truncated.
        if (containerMoreInfo != null)
        {
            containerMoreInfo.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(card.action_tag) && hasMoreInfoLink())
            {
                containerMoreInfo.setVisibility(View.VISIBLE);
            }
            // The link colour starts as the style's text colour. A valid body_color replaces it
            // and also colours the separator.
            int color = StyleUtil.getColorFromStyle(btnMoreInfo.getContext(), R.style.detailpages_externallink, android.R.attr.textColor, -1);
            if (card.body_color != null)
            {
                try
                {
                    // If parseColor throws, color keeps the style value from above and only the
                    // separator falls back to its style.
                    color = Color.parseColor(card.body_color);
                    separatorMoreInfo.setBackgroundColor(color);
                }
                catch (Exception e)
                {
                    separatorMoreInfo.setBackgroundColor(StyleUtil.getColorFromStyle(separatorMoreInfo.getContext(), R.style.general_list_separator, android.R.attr.background, Color.WHITE));
                }
            }
            else
            {
                separatorMoreInfo.setBackgroundColor(StyleUtil.getColorFromStyle(separatorMoreInfo.getContext(), R.style.general_list_separator, android.R.attr.background, Color.WHITE));
            }
            Drawable icExternal = btnMoreInfo.getContext().getResources().getDrawable(R.drawable.ico_external_link);
            if (icExternal != null)
            {
                try
                {
                    // mutate gives this drawable its own state, so the colour filter does not tint
                    // other views that use the same icon resource.
                    icExternal = icExternal.mutate();
                    try
                    {
                        icExternal.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    }
                    catch (Exception ignore)
                    {
                    }
                }
                catch (Exception ignore)
                {
                }
            }
            // The icon may be null here, in which case the button shows no drawable.
            btnMoreInfo.setCompoundDrawablesWithIntrinsicBounds(icExternal, null, null, null);
            btnMoreInfo.setTextColor(color);
            btnMoreInfo.setText(card.action_tag);
            btnMoreInfo.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String cardType = "Info";

                    switch ((int)mCard.card_type)
                    {
                        case Card.TYPE_INFO:                 cardType = "Info";                      break;
                        case Card.TYPE_ARTISTRECOMMENDATION: cardType = "ArtistRecommendation";      break;
                        case Card.TYPE_ARTISTUPDATE:         cardType = "ArtistUpdate";              break;
                        case Card.TYPE_WARNING:              cardType = "Warning";                   break;
                        case Card.TYPE_PRACTICAL:            cardType = "Practical";                 break;
                        case Card.TYPE_PARTNER:              cardType = "Partner";                   break;
                        case Card.TYPE_COUNTDOWN:            cardType = "Countdown";                 break;
                        case Card.TYPE_SOCIALLINK:           cardType = "Social";                    break;
                        case Card.TYPE_FAVREMINDER:          cardType = "FavReminder";               break;
                        case Card.TYPE_GOODBYE:              cardType = "Goodbye";                   break;
                        case Card.TYPE_SOCIALLOGIN:          cardType = "Connect";                   break;
                        case Card.TYPE_INSTAGRAM:            cardType = "InstagramPost";             break;
                    }

                    Analytics.getAnalytics().trackCardAction(card.getId(), card.title, cardType);
                    openUri(itemView.getContext(), card, true);
                }
            });
        }

        // Non-partner cards get the title cut to two lines. The body gets two lines if the title
        // wraps and three otherwise.
        if (!(this instanceof PartnerCardViewHolder))
        {
            handleEllipsize(txtTitle, card.title, 2, null);

            // The body limit is computed in a post, after the title has been laid out and its line
            // count is known.
            txtTitle.post(new Runnable()
            {
                @Override
                public void run()
                {
                    handleEllipsize(txtBody, card.body, txtTitle.getLineCount() > 1 ? 2 : 3, card.action_tag);
                }
            });
        }
        else
        {
            // Partner cards show the full text without truncation.
            txtTitle.setText(card.title);
            txtBody.setText(card.body);
        }

        // A missing or unparsable colour string falls back to the style drawable. The font and
        // body colour blocks below follow the same pattern.
        if (card.bg_color != null)
        {
            try
            {
                rootView.setBackgroundColor(Color.parseColor(card.bg_color));
            }
            catch (Exception e)
            {
                rootView.setBackgroundDrawable(StyleUtil.getDrawableFromStyle(rootView.getContext(), getContainerStyle(), android.R.attr.background));
            }
        }
        else
        {
            rootView.setBackgroundDrawable(StyleUtil.getDrawableFromStyle(rootView.getContext(), getContainerStyle(), android.R.attr.background));
        }

        if (card.font_color != null)
        {
            try
            {
                int color = Color.parseColor(card.font_color);
                txtTitle.setTextColor(color);
            }
            catch (Exception e)
            {
                txtTitle.setTextColor(StyleUtil.getColorFromStyle(txtTitle.getContext(), getTitleStyle(), android.R.attr.textColor, -1));
            }
        }
        else
        {
            txtTitle.setTextColor(StyleUtil.getColorFromStyle(txtTitle.getContext(), getTitleStyle(), android.R.attr.textColor, -1));
        }

        if (card.body_color != null)
        {
            try
            {
                int color = Color.parseColor(card.body_color);
                txtBody.setTextColor(color);
            }
            catch (Exception e)
            {
                txtBody.setTextColor(StyleUtil.getColorFromStyle(txtBody.getContext(), getBodyStyle(), android.R.attr.textColor, -1));
            }
        }
        else
        {
            txtBody.setTextColor(StyleUtil.getColorFromStyle(txtBody.getContext(), getBodyStyle(), android.R.attr.textColor, -1));
        }

        if (imgImage != null)
        {
            // The image is reset first, so a recycled holder never shows the previous card's
            // image.
            resetImage();

            if (!TextUtils.isEmpty(card.card_image))
            {
                imgImage.setVisibility(View.VISIBLE);
                Picasso.with(imgImage.getContext()).load(card.card_image).into(imgImage);
            }
            else if (!hasImage())
            {
                imgImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Truncates text to fit the given number of lines, each as wide as the view less a 16 dp
     * margin on both sides. When text is cut, the card is marked as having detail and the
     * more-info container is shown if there is an action tag.
     */
    private void handleEllipsize(final TextView view, final String text, final int length, final String actionTag)
    {
        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // At density 3 with a measured width of 1080 px and 2 lines: margin = 48 px, so
                // the text may take (1080 − 96) × 2 = 1968 px.
                int margin = (int) ScreenUtils.dp2px(view.getContext(), 16);
                view.setText(TextUtils.ellipsize(text,
                        view.getPaint(),
                        (view.getMeasuredWidth() - margin * 2) * length,
                        TextUtils.TruncateAt.END, false, new TextUtils.EllipsizeCallback()
                        {
                            @Override
                            public void ellipsized(int start, int end)
                            {
                                // A start of 0 means nothing was cut. Any other start means the
                                // text was truncated.
                                if (start != 0)
                                {
                                    setHasDetail(true);
                                    if (containerMoreInfo != null && !TextUtils.isEmpty(actionTag))
                                    {
                                        containerMoreInfo.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }));

            }
        };

        // Width is 0 before the first layout pass, so the work is posted to run after layout.
        if (view.getMeasuredWidth() == 0)
        {
            view.post(runnable);
        }
        else
        {
            runnable.run();
        }
    }

    /**
     * Subclasses return true to keep the image view visible when the card has no image.
     */
    public boolean hasImage()
    {
        return false;
    }

    protected void resetImage()
    {
        if (imgImage != null)
        {
            // Shows the placeholder and cancels any pending Picasso load into this view, so a load
            // for a previous card cannot replace the new one.
            imgImage.setVisibility(View.VISIBLE);
            imgImage.setImageResource(R.drawable.img_action_briterio);
            Picasso.with(imgImage.getContext()).cancelRequest(imgImage);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Tapping the card root opens the card. The image view is passed along only while it is
        // visible.
        trackOnClick();

        if (imgImage != null)
        {
            if (imgImage.getVisibility() == View.GONE)
            {
                openUri(view.getContext(), mCard);
            }
            else
            {
                openUri(view.getContext(), mCard, imgImage);
            }
        }
        else
        {
            openUri(view.getContext(), mCard);
        }
    }

    private boolean hasMoreInfoLink()
    {
        // A link counts when the card has detail, or when it has a non-empty uri whose uri_type is
        // one of the three listed kinds.
        return hasDetail() ||
                (
                        !TextUtils.isEmpty(mCard.uri) &&
                                (
                                        TextUtils.equals(mCard.uri_type, "link") ||
                                                TextUtils.equals(mCard.uri_type, "external_app") ||
                                                TextUtils.equals(mCard.uri_type, "internal_link")
                                )
                );
    }
}
