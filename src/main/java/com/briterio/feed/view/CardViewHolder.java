/*
 * Base class for the feed's card view holders. bind clears the detail flag, stores the card and
 * then calls the subclass's onBind, which may set the flag again while fitting text. openUri
 * routes a tapped card in this order: to the detail screen when the flag is set, otherwise by
 * uri_type to a webview or external viewer, an in-app deep link, or an installed app with store
 * and browser fallbacks. trackOnClick reports the tap to analytics under a name taken from
 * card_type. start and stop are empty hooks for subclasses that run timers.
 */
package com.briterio.feed.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.briterio.base.CoreApp;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.util.ActivityUtil;
import com.briterio.cards.model.database.entity.Card;
import com.briterio.feed.presentation.CardDetailActivity;
import com.briterio.webview.view.WebviewActivity;

public abstract class CardViewHolder extends RecyclerView.ViewHolder {
    private Card mCard;
    private boolean mHasDetail;

    public CardViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void onBind(@NonNull Card card);

    public void start() {
    }

    public void stop() {
    }

    public final void bind(@NonNull Card card) {
        // Clears this, because here we don't know if this is a holder attaching to a new card, or reused
        // for the same card.
        // The 'hasDetails' ellipsize/style state depends on the card, so the parent class is responsible for
        // resetting this.
        mHasDetail = false;

        mCard = card;

        onBind(card);
    }

    public Card getCard() {
        return mCard;
    }

    public void setHasDetail(boolean hasDetail) {
        this.mHasDetail = hasDetail;
    }

    public boolean hasDetail() {
        return mHasDetail;
    }

    protected boolean supportsOpeningInWebview(@Nullable String uri) {
        return uri==null || !uri.contains("youtube.com") && !uri.contains("youtu.be") && !uri.contains("festivalstream.example") && !uri.contains("#live");
    }

    public void openUri(@NonNull Context context, @NonNull Card card, View... sharedViews) {
        openUri(context, card, false, sharedViews);
    }

    /**
     * disableDetail lets a caller skip the detail screen even when the text was cut. A uri_type
     * that matches none of the three cases does nothing.
     */
    public void openUri(@NonNull Context context, @NonNull Card card, boolean disableDetail, View... sharedViews) {
        // We have a detail page, forward to it
        if(hasDetail() && !disableDetail) {
            // Only the card id travels to the detail screen, in the extras under the key "id".
            Intent intent = new Intent(context, CardDetailActivity.class);
            Bundle extras = new Bundle();
            extras.putString("id", card.getId());
            intent.putExtras(extras);

            ActivityUtil.startActivity(context, intent, sharedViews);
            return;
        }

        // Opens a link (webview or external)
        if("link".equals(card.uri_type)) {
            // Any failure, such as an unparsable uri or no activity to handle it, is swallowed, so
            // the tap simply does nothing.
            try {
                String uri = card.uri;

                if(supportsOpeningInWebview(uri)) {
                    Intent intent = new Intent(context, WebviewActivity.class);
                    intent.setData(Uri.parse(uri));
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(uri));
                    context.startActivity(intent);
                }


            } catch (Exception e) {
            }
            return;
        }

        // Forwards to an internal deep link
        if("internal_link".equals(card.uri_type)) {
            try {
                // The deep link is handed to the app-wide CoreApp router, and any exception it
                // throws is ignored.
                CoreApp.from(context).open(context, Uri.parse(card.uri));
            } catch (Exception e) {
            }
            return;
        }

        // Try to launch the external app, or forward to the Play Store
        if("external_app".equals(card.uri_type)) {
            PackageManager pm = context.getPackageManager();

            try {
                // getLaunchIntentForPackage returns null when the package is not installed. The
                // thrown exception sends control to the store and browser fallbacks below.
                Intent intent = pm.getLaunchIntentForPackage(card.app_id);
                if (intent == null) throw new Exception();

                // Is there an app uri ? Then open
                if (!TextUtils.isEmpty(card.app_uri)) {
                    // When app_uri is set, the launch intent is replaced by a view intent for that
                    // uri. If the app cannot handle the uri, the app is launched instead, and a
                    // failure there falls through to the outer catch.
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(card.app_uri));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e1) {
                        // The app is installed but nothing opens its uri, so the app is launched.
                        context.startActivity(pm.getLaunchIntentForPackage(card.app_id));
                    }
                } else {
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                // Launch app failed ? Open the Play Store

                // no appid, so open in browser
                if (TextUtils.isEmpty(card.app_id)) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(card.uri));
                        context.startActivity(i);
                    } catch (Exception e0) {
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens the store listing for app_id; without a store nothing happens.
                    intent.setData(Uri.parse("market://details?id=" + card.app_id));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e1) {
                    }
                }
            }
        }
    }

    /**
     * Uses the card stored by bind, so nothing is tracked before the first bind. Values not
     * listed, such as 2, are reported as "Info".
     */
    protected void trackOnClick() {
        if(mCard != null) {
            String type;
            switch ((int)mCard.card_type) {
                case 1 :
                    type = "Info";
                    break;
                case 3 :
                    type = "ArtistRecommendation";
                    break;
                case 4 :
                    type = "ArtistUpdate";
                    break;
                case 5 :
                    type = "Warning";
                    break;
                case 6 :
                    type = "Practical";
                    break;
                case 7 :
                    type = "Partner";
                    break;
                case 8 :
                    type = "Countdown";
                    break;
                case 9 :
                    type = "Social";
                    break;
                case 10 :
                    type = "FavReminder";
                    break;
                case 11 :
                    type = "Goodbye";
                    break;
                case 12 :
                    type = "Connect";
                    break;
                case 13 :
                    type = "InstagramPost";
                    break;
                default :
                    type = "Info";
            }
            Analytics.getAnalytics().trackCardTapped(mCard.getId(), mCard.title, type);
        }
    }
}
