/*
 * Shows one card, looked up by the "id" extra, with its title, body, image, action button and an
 * optional related-artist section. onCreate binds the views and picks a title layout by card type
 * and state. While the header image is visible, onScrollChanged keeps the toolbar transparent
 * until the header is scrolled past. openUri handles taps according to the card's uri_type. mCard
 * is set in onCreate and read by the click listeners and by bindRelatedArtist, so they work only
 * once a card has been found.
 */
package com.briterio.feed.presentation;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.ui.widget.NoveScrollView;

import com.briterio.base.CoreApp;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.view.DrawerActivity;
import com.briterio.base.view.ImageViewActivity;
import com.briterio.cards.model.database.entity.Card;
import com.briterio.cards.model.provider.CardDataProvider;
import com.briterio.feed.R;
import com.briterio.performers.view.FavoriteButton;
import com.briterio.webview.view.WebviewActivity;
import com.squareup.picasso.Picasso;

public class CardDetailActivity extends DrawerActivity implements NoveScrollView.OnScrollChangedListener {


	/**
	 * Kept as a field because onScrollChanged reads its height and changes its transition name.
	 */
	private ImageView imageView;
	private Drawable mActionBarBackgroundDrawable;
	/**
	 * A value of 0 means not yet measured. onScrollChanged computes it on the first scroll, after
	 * layout.
	 */
	private int mToolbarAlphaTreshold = 0;
	/**
	 * Records the toolbar's current state, so fades run only when the threshold is crossed.
	 */
	private boolean mToolbarTransparent = true;

	private Card mCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view exists, so this runs first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
		}
		super.onCreate(savedInstanceState);

		mBurgers = false;
		setContentView(R.layout.card_detail_activity);
		imageView = ButterKnife.findById(this, R.id.detail_img);
		TextView txtBody = ButterKnife.findById(this, R.id.detail_body);
		TextView txtTitle = ButterKnife.findById(this, R.id.detail_title);
		TextView txtSubtitle = ButterKnife.findById(this, R.id.detail_subtitle);
		View titleContainer = ButterKnife.findById(this, R.id.title_container);
		ImageView titleImg = ButterKnife.findById(this, R.id.title_img);
		TextView txtCancelTitle = ButterKnife.findById(this, R.id.cancel_detail_title);
		TextView txtCancelSubtitle = ButterKnife.findById(this, R.id.cancel_detail_subtitle);
		View cancelTitleContainer = ButterKnife.findById(this, R.id.cancel_title_container);
		TextView txtMoreInfo = ButterKnife.findById(this, R.id.btn_more_info);
		View containerMoreInfo = ButterKnife.findById(this, R.id.btn_more_info_container);

		NoveScrollView container = ButterKnife.findById(this, R.id.container);

		//related container stuff
		View relatedContainer = ButterKnife.findById(this, R.id.related_container);
		relatedRootContainer = ButterKnife.findById(this, R.id.related_root_container);
		// Hidden by default. Only bindRelatedArtist shows it.
		relatedRootContainer.setVisibility(View.GONE);
		relatedImgImage = ButterKnife.findById(this, R.id.img_image);
		relatedTxtTitle = ButterKnife.findById(this, R.id.txt_title);
		relatedTxtPerformanceInfo = ButterKnife.findById(this, R.id.txt_performanceinfo);
		relatedFriendsContainer = ButterKnife.findById(this, R.id.detail_container);
		relatedFavoriteButton = ButterKnife.findById(this, R.id.btn_favorite);
		relatedFavoriteButton.setType(FavoriteButton.TYPE_SMALL);
		// Tapping the related section opens the card's own uri, the same as the more-info button.
		relatedContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUri(v.getContext(), mCard);
			}
		});


		Bundle bundle = getIntent().getExtras();
		String cardId = bundle.getString("id");

		// A missing id, or an id that matches no card, finishes the activity. The returns stop any
		// binding against a null card.
		if(cardId != null) {
			mCard = DataProviders.from(this).get(CardDataProvider.class).findCard(cardId);

			if(mCard == null) {
				finish();
				return;
			}

			txtBody.setText(mCard.body);

			if (TextUtils.isEmpty(mCard.action_tag)) {
				containerMoreInfo.setVisibility(View.GONE);
			} else {
				txtMoreInfo.setText(mCard.action_tag);
				txtMoreInfo.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { openUri(v.getContext(), mCard); }});
			}

			if(mCard.card_detail_image == null || mCard.card_detail_image.isEmpty()) {
				imageView.setVisibility(View.GONE);
			} else {
				// The image URL is requested for the screen's width in pixels.
				Picasso.with(this).load(mCard.card_detail_image.getUrl(this, ScreenUtils.getWidthPx(this))).into(imageView);
			}

			// The listener is set even when the image is hidden. The viewer is given card_image,
			// not card_detail_image.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CardDetailActivity activity = CardDetailActivity.this;
					Intent intent = new Intent(CardDetailActivity.this, ImageViewActivity.class);
					intent.putExtra("URL", mCard.card_image);
					Bundle bundle = null;

					// From Lollipop on, the view named "imageview" animates into the viewer as a
					// shared element. Older versions pass null options.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						ActivityOptions options = ActivityOptions
								.makeSceneTransitionAnimation(activity, new Pair<View, String>(imageView, "imageview"));
						bundle = options.toBundle();
					}
					ActivityCompat.startActivity(activity, intent, bundle);
				}
			});

			// Both title blocks start hidden, and exactly one of them is shown below.
			titleContainer.setVisibility(View.GONE);
			cancelTitleContainer.setVisibility(View.GONE);

			// card type 4: cancelation
			if (mCard.card_type == Card.TYPE_ARTISTUPDATE) {
				if (mCard.info_state == Card.ARTIST_UPDATE_CANCELLED) {
					txtCancelTitle.setText(mCard.title);
					txtCancelSubtitle.setText(mCard.subtitle);
					cancelTitleContainer.setVisibility(View.VISIBLE);
				} else {
					txtTitle.setText(mCard.title);
					txtSubtitle.setText(mCard.subtitle);
					titleContainer.setVisibility(View.VISIBLE);
				}

				if (mCard.related_artist_id > 0) {
					bindRelatedArtist();
				} else {
					relatedRootContainer.setVisibility(View.GONE);
				}
			} else {
				// Other card types always use the normal title block. A warning card gets a large
				// icon, and an empty subtitle is hidden.
				txtTitle.setText(mCard.title);

				// card type 5: warning
				if (mCard.card_type == Card.TYPE_WARNING) {
					titleImg.setImageResource(R.drawable.ico_warning_big);
					titleImg.setVisibility(View.VISIBLE);
				} else {
					titleImg.setVisibility(View.GONE);
				}

				if (TextUtils.isEmpty(mCard.subtitle)) {
					txtSubtitle.setVisibility(View.GONE);
				} else {
					txtSubtitle.setText(mCard.subtitle);
					txtSubtitle.setVisibility(View.VISIBLE);
				}

				titleContainer.setVisibility(View.VISIBLE);
			}

			// The transparent toolbar is used only over a shown image. Without an image, the
			// toolbar keeps its background and no scroll listener is attached.
			if (imageView.getVisibility() == View.VISIBLE) {
				mActionBarBackgroundDrawable = mToolbar.getBackground();
				mActionBarBackgroundDrawable.setAlpha(0);
				container.setOnScrollChangedListener(this);
				mToolbarTitle.setAlpha(0);

				// Below API 17 the callback re-sets the toolbar background on each invalidate, so
				// the alpha changes are shown.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					mActionBarBackgroundDrawable.setCallback(mDrawableCallback);
				}
			}

		} else {
			finish();
			return;
		}
	}

	private FavoriteButton relatedFavoriteButton;
	private FrameLayout relatedFriendsContainer;
	private View relatedRootContainer;
	private ImageView relatedImgImage;
	private TextView relatedTxtTitle;
	private TextView relatedTxtPerformanceInfo;

	/**
	 * Fills the related section from mCard's related_* fields, so mCard must already be set. Empty
	 * texts clear their views, and a missing image loads a placeholder drawable. The
	 * recommendation widget is requested from the login module with artistId as a string. Old
	 * widget views are removed first, so calling this again leaves one widget.
	 */
	public void bindRelatedArtist() {
		relatedRootContainer.setVisibility(View.VISIBLE);

		if(!TextUtils.isEmpty(mCard.related_title)) {
			relatedTxtTitle.setText(mCard.related_title);
		} else {
			relatedTxtTitle.setText("");
		}

		if(!TextUtils.isEmpty(mCard.related_card_image)) {
			Picasso.with(this).load(mCard.related_card_image).into(relatedImgImage);
		} else {
			Picasso.with(this).load(R.drawable.img_thumbs_artist_bigger).into(relatedImgImage);
		}

		if(!TextUtils.isEmpty(mCard.related_subtitle)) {
			relatedTxtPerformanceInfo.setText(mCard.related_subtitle);
		} else {
			relatedTxtPerformanceInfo.setText("");
		}

		Bundle bundle = new Bundle();
		bundle.putString("artistId", String.valueOf(mCard.related_artist_id));

		//add the widget
		relatedFriendsContainer.removeAllViews();
		View friends = CoreApp.from(this).getWidget(this, "com.briterio.login", "artistrecommendationwidget", relatedFriendsContainer, bundle);
		if (friends != null) {
			relatedFriendsContainer.addView(friends);
		}

		//bind favoritebutton
		relatedFavoriteButton.bind((int)mCard.related_artist_id);

		relatedFavoriteButton.rebuildCardsOnToggle(false);
	}

	/**
	 * Installed only below API 17. Scheduling is not used, so those two methods are empty.
	 */
	private Drawable.Callback mDrawableCallback = new Drawable.Callback() {
		@Override public void invalidateDrawable(Drawable who) {
			// on 4.0, re-set the background so that the toolbar gets updated with the new
			// background
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				// Setting null first makes the toolbar take the same drawable again as a new
				// background, which triggers a redraw.
				mToolbar.setBackgroundDrawable(null);
				mToolbar.setBackgroundDrawable(who);
			} else {
				mToolbar.setBackground(null);
				mToolbar.setBackground(who);
			}
		}

		@Override public void scheduleDrawable(Drawable who, Runnable what, long when) { }

		@Override public void unscheduleDrawable(Drawable who, Runnable what) { }
	};

	@Override protected void onResume() {
		super.onResume();
	}

	/**
	 * Called when the scroll position of this view changes.
	 * @param scrollView
	 *@param l Current horizontal scroll origin.
	 * @param t Current vertical scroll origin.
	 * @param oldl Previous horizontal scroll origin.
	 * @param oldt Previous vertical scroll origin.
	 */
	@Override
	public void onScrollChanged(ScrollView scrollView, int l, int t, int oldl, int oldt) {

		// Example: an image 600 px high and a toolbar 56 px high give 544, so the toolbar turns
		// opaque after 544 px of scrolling.
		if (mToolbarAlphaTreshold == 0)
			mToolbarAlphaTreshold = imageView.getHeight() - mToolbar.getHeight();

		// only act when the toolbar state has to change
		if ((t >= mToolbarAlphaTreshold) != mToolbarTransparent)
			return;

		// Past the header, the title and background fade in over 250 ms. The transition name is
		// cleared so no shared-element animation targets the image that has scrolled away.
		if (t >= mToolbarAlphaTreshold) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ViewCompat.setTransitionName(imageView, null);
                mToolbarTitle.animate().alpha(1).setDuration(250);
                ObjectAnimator a = ObjectAnimator.ofPropertyValuesHolder(mActionBarBackgroundDrawable, PropertyValuesHolder.ofInt("alpha", 255));
                a.setDuration(250);
                a.start();
            } else {
                mToolbarTitle.setAlpha(1);
				mActionBarBackgroundDrawable.setAlpha(255);
            }
			mToolbarTransparent = false;
		} else {
            // Back above the threshold, everything reverses and the "imageview" name is restored,
            // which the image viewer launch relies on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ViewCompat.setTransitionName(imageView, "imageview");
                mToolbarTitle.animate().alpha(0).setDuration(250);
                ObjectAnimator a = ObjectAnimator.ofPropertyValuesHolder(mActionBarBackgroundDrawable, PropertyValuesHolder.ofInt("alpha", 0));
				a.setDuration(250);
				a.start();
            } else {
                mToolbarTitle.setAlpha(0);
				mActionBarBackgroundDrawable.setAlpha(0);
            }
			mToolbarTransparent = true;
		}
	}

	/**
	 * Dispatches on uri_type, and unknown types do nothing. Start failures are caught in each
	 * branch, so a bad uri leaves the screen as it is.
	 */
	public void openUri(Context context, Card card) {
		if ("link".equals(card.uri_type)) {
			try {
				String url = card.uri;
				// Urls the in-app webview accepts open there. All others go to whatever app
				// handles ACTION_VIEW.
				if (WebviewActivity.supportsOpeningInWebview(url)) {
					Intent viewIntent = new Intent(context, WebviewActivity.class);
					viewIntent.setData(Uri.parse(url));
					context.startActivity(viewIntent);
				} else {
					Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(viewIntent);
				}
			} catch (Exception e) {
				// an unusable uri is ignored
			}
		} else if ("internal_link".equals(card.uri_type)) {
			try {
				// Internal uris go through the app's own routing with CoreApp.open.
				CoreApp.from(context).open(context, Uri.parse(card.uri));
			} catch (Exception e) {
			}
		} else if ("external_app".equals(card.uri_type)) {
			//if a specific app is specified but not installed, we link to the app store
			//then try our best to open the app. This could be by opening a specified uri, or as a last resort the default action uri
			PackageManager pm = context.getPackageManager();
			try {
				// A null launch intent means the package can't be launched. Throwing sends control
				// to the store fallback in the catch below.
				Intent intent = pm.getLaunchIntentForPackage(card.app_id);
				if (intent == null) throw new Exception();

				//uri
				if (!TextUtils.isEmpty(card.app_uri)) {
					Intent uriIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(card.app_uri));
					try {
						context.startActivity(uriIntent);
					} catch (ActivityNotFoundException e2) {
						// The app is installed but nothing opens its uri, so the app is launched.
						context.startActivity(intent);
					}
				} else {
					context.startActivity(intent);
				}

			} catch (Exception e) {
				// no such package
				if (!TextUtils.isEmpty(card.app_id)) {
					//then open play store
					Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + card.app_id));
					try {
						context.startActivity(viewIntent);
					} catch (ActivityNotFoundException e1) {
					}
				} else {
					//if for some reason no app_id is provided
					try {
						// Without an app_id, the card's plain uri is the last thing tried.
						Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(card.uri));
						context.startActivity(viewIntent);
					} catch (Exception e2) {
					}
				}
			}
		}
	}
}
