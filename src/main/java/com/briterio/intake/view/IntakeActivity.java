/*
 * Runs a first-run flow: a terms screen gated by a checkbox, an optional location-permission
 * screen, then an artist-picking screen whose cells toggle favorites. Both earlier screens record
 * completion in the "login" SharedPreferences under keys prefixed with the edition, so later
 * launches skip them. Artists are shuffled into the mArtists queue by setupData, and showNextPage
 * drains it page by page into the flow layout, adding artist images as asteroids in the galaxy
 * layout. setupData must run before any cell is built, because it sets the favorites provider that
 * cells and the done button read. Done relaunches the app's launcher activity in a fresh task.
 */
package com.briterio.intake.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.ui.widget.NoveTextView;

import com.briterio.base.CoreApp;
import com.briterio.base.R;
import com.briterio.base.WidgetFactory;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.analytics.BriterioAnalytics;
import com.briterio.base.model.api.Api;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.util.StyleUtil;
import com.briterio.base.view.CoreActivity;
import com.briterio.intake.util.ResizeAnimation;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * Screen views are looked up once in onCreate. The flow, galaxy and terms methods then reuse them,
 * and mArtists is the state passed between them.
 */
public class IntakeActivity extends CoreActivity {

	private FlowLayout mFlowLayout;
	private GalaxyLayout mGalaxyLayout;
	private ImageView mGalaxyBackground;
	private NoveTextView mIntakeTitle;
	private View mMoreButton;
	private View mDoneButton;
	private View mHeaderContainer;
	private View mBodyContainer;
	private LayoutInflater mLayoutInflater;
	/**
	 * Circular crop created in setupGalaxy and applied by createImageView(Artist), so setupGalaxy
	 * must run before any artist image is loaded.
	 */
	private Transformation mCircleTransformation;
	/**
	 * Artists not yet shown. showNextPage polls from the head, and the one cell that does not fit
	 * is pushed back with addFirst so it opens the next page.
	 */
	private Deque<Artist> mArtists = new ArrayDeque<>();
	/**
	 * Assigned in setupData, not in onCreate. createTextView and the done handler dereference it,
	 * so they depend on setupData having run first.
	 */
	private FavoritesDataProvider mFavoritesDataProvider;


	// TC
	private CheckBox mTermsBodyCheckbox;
	private TextView mTermsBodyText;
	private TextView mTermsIntroText;
	private View mTermsButton;
	private TextView mTermsButtonText;
	private TextView mReadTermsButton;
	private View mTermsContainer;

	/**
	 * Set to true only when showTermsScreen finds the terms flag already stored. It picks the
	 * analytics screen name for favorite taps and decides whether done reports the favorite count.
	 */
	private boolean mIsInIntakeMode = false;

    @Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.intake_activity);
		mGalaxyLayout = ButterKnife.findById(this, R.id.rotatingLayout);
		mGalaxyBackground = ButterKnife.findById(this, R.id.rotatinglayout_background);
		mIntakeTitle = ButterKnife.findById(this, R.id.intake_title);
		mFlowLayout = ButterKnife.findById(this, R.id.suggestedArtists);
		mMoreButton = ButterKnife.findById(this, R.id.more_btn);
		mDoneButton = ButterKnife.findById(this, R.id.done_btn);
		mHeaderContainer = ButterKnife.findById(this, R.id.header_container);
		mBodyContainer = ButterKnife.findById(this, R.id.body_container);
		mLayoutInflater = LayoutInflater.from(this);

		mTermsContainer = ButterKnife.findById(this, R.id.tc_container);
		mTermsBodyCheckbox = ButterKnife.findById(this, R.id.tc_body_text);
		mTermsBodyText = ButterKnife.findById(this, R.id.tc_location_txt);
		mTermsIntroText = ButterKnife.findById(this, R.id.tc_intro_text);
		mReadTermsButton = ButterKnife.findById(this, R.id.tc_read_btn);
		mTermsButton = ButterKnife.findById(this, R.id.tc_done_btn);
		mTermsButtonText = ButterKnife.findById(this, R.id.tc_done_btn_text);
		// The checkbox only restyles the accept button. The button's click handler reads isChecked
		// again, so a tap while it is unchecked shows a warning instead of continuing.
		mTermsBodyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					applyBackground(mTermsButton, R.style.btn_tc_container);
					mTermsButtonText.setTextAppearance(IntakeActivity.this, R.style.btn_tc_title);
				}
				else {
					mTermsButtonText.setTextAppearance(IntakeActivity.this, R.style.btn_tc_title_disabled);
					applyBackground(mTermsButton, R.style.btn_tc_container_disabled);
				}
			}
		});

		if (mIntakeTitle != null) {
			mIntakeTitle.setText(R.string.intake_title);
            // Adds the status-bar height on top of the title's existing top padding, keeping the
            // other three paddings as they are.
            mIntakeTitle.setPadding(mIntakeTitle.getPaddingLeft(), mIntakeTitle.getPaddingTop() + StyleUtil.getStatusBarPadding(this), mIntakeTitle.getPaddingRight(), mIntakeTitle.getPaddingBottom());
		}

        // Must come before showTermsScreen, whose posted page build may load artist images that
        // use the circle transformation created here.
        setupGalaxy();

		mMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fades the asteroids and the flow layout out. Only the flow fade's end swaps in
                // the next page and then fades both back in. The galaxy listener here just pins
                // alpha at 0.
                mGalaxyLayout.getChildContainer().animate()
                        .alpha(0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                mGalaxyLayout.getChildContainer().setAlpha(0);
                            }
                        });
                mFlowLayout.animate()
                        .alpha(0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // The page is rebuilt while the flow layout is invisible, so the
                                // swap of cells and asteroids is not seen.
                                showNextPage();
                                mFlowLayout.setAlpha(0);
                                mFlowLayout.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationCancel(animation);
                                        mFlowLayout.setAlpha(1);
                                    }
                                });
                                mGalaxyLayout.getChildContainer().animate().alpha(1).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationCancel(animation);
                                        mGalaxyLayout.getChildContainer().setAlpha(1);
                                    }
                                });
                            }
                        });
            }
        });

		mDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The favorite count is tracked only in intake mode. The provider must already be
				// set by setupData, which both screen paths post.
				if(mIsInIntakeMode)
					Analytics.getAnalytics().trackFinishArtistLikeSelection(mFavoritesDataProvider.getFavoriteArtists().size());
				launchMainActivity();
			}
		});

		// Chooses between the terms form and the later screens, based on the stored terms flag.
		showTermsScreen();
	}

	private void applyBackground(@NonNull View view, @StyleRes int style) {
        // Reads the background attribute from the style. If it does not yield a drawable, the
        // background is cleared and the same attribute is read as a color, defaulting to 0, which
        // is transparent.
        Drawable drawable = StyleUtil.getDrawableFromStyle(view.getContext(), style, android.R.attr.background);
		if (drawable != null)
			ViewCompat.setBackground(view, drawable);
		else {
			ViewCompat.setBackground(view, null);
			view.setBackgroundColor(StyleUtil.getColorFromStyle(view.getContext(), style, android.R.attr.background, 0));
		}
	}

	/**
	 * The screen appears only when neither coarse nor fine location is granted and the
	 * "<edition>_location_permission" flag is still false. Both of its buttons set that flag
	 * first, so it shows at most once per edition, even if the request is then declined.
	 */
	private void showLocationPermissionScreen() {
		// Check location permission

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				!getSharedPreferences("login", MODE_PRIVATE).getBoolean(Api.edition(this) + "_" + "location_permission", false)) {
			// Show request to allow location permission
			Analytics.getAnalytics().trackIntake4View();

			mIntakeTitle.setText(R.string.crowdconnected_intro_title);
			mTermsContainer.setVisibility(View.VISIBLE);

			// Galaxy
			mGalaxyBackground.setImageResource(R.drawable.img_setup_location);
			mGalaxyLayout.removeAllAsteroids();

			mTermsBodyCheckbox.setVisibility(View.GONE);
			mTermsIntroText.setVisibility(View.GONE);
			mTermsBodyText.setVisibility(View.VISIBLE);
			// The six markers become asteroids. With c children already in the container, each
			// gets alpha 1 - c/15 in float arithmetic. If the container starts empty, the alphas
			// run 1.0, about 0.93, and so on down to about 0.67 for the sixth.
			int[] drawables = new int[]{R.drawable.img_marker_1, R.drawable.img_marker_2, R.drawable.img_marker_3, R.drawable.img_marker_4, R.drawable.img_marker_5, R.drawable.img_marker_6};
			for (int drawable : drawables) {
				ImageView imageView = createImageView(drawable);
				if(imageView != null) {
					imageView.setAlpha(1-mGalaxyLayout.getChildContainer().getChildCount() / 15.0f);
					mGalaxyLayout.addAsteroid(imageView);
					Picasso.with(mGalaxyLayout.getContext())
							.load(drawable)
							.into(imageView);
				}
			}

			String skipText = getString(R.string.crowdconnected_intro_btn_skip);
			SpannableString spannableString = new SpannableString(skipText);
			// Underlines the whole skip label, from index 0 to its full length.
			spannableString.setSpan(new UnderlineSpan(), 0, skipText.length(), 0);
			mReadTermsButton.setText(spannableString);
			mReadTermsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The user has gone through this screen, do not show again
					getSharedPreferences("login", MODE_PRIVATE).edit().putBoolean(Api.edition(v.getContext()) + "_" + "location_permission", true).apply();
					startIntroAnimations();
				}
			});
			mTermsBodyText.setText(R.string.crowdconnected_intro_info);
			mTermsButtonText.setText(R.string.crowdconnected_intro_btn_ok);
			mTermsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The user has gone through this screen, do not show again
					getSharedPreferences("login", MODE_PRIVATE).edit().putBoolean(Api.edition(v.getContext()) + "_" + "location_permission", true).apply();

					// Asks for both location permissions together. The request code 253 must match
					// the check in onRequestPermissionsResult, where the result arrives.
					ActivityCompat.requestPermissions(IntakeActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 253);
				}
			});
		}
		else {
			// Location permission was already been granted or we have asked before
			startIntroAnimations();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Counts as granted if either of the first two results is granted, matching the
		// coarse-then-fine order of the request. The length checks guard against an empty result
		// array, which the platform delivers when the request is interrupted. Any other request
		// code goes to the declined branch.
		if( requestCode == 253 && ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) ) {

			// permission is granted. continue the action or workflow in your app.
			showTermsScreen();

			// Initialize Crowdconnected
			if(CoreApp.from(this).hasModule("com.briterio.crowdconnected")) {
				// The module may not supply a WidgetFactory, so init runs only when the lookup
				// returns one.
				WidgetFactory widgetFactory = CoreApp.from(this).getModuleFeature("com.briterio.crowdconnected", WidgetFactory.class);
				if (widgetFactory != null)
					widgetFactory.init(this);
			}

			Analytics.getAnalytics().trackPermissionAccepted(BriterioAnalytics.PermissionAcceptedPermissionType.LOCATION);

		}
		else {
			// permission is denied.
			Analytics.getAnalytics().trackPermissionDeclined(BriterioAnalytics.PermissionDeclinedPermissionType.LOCATION);
		}
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void showTermsScreen() {
		// Galaxy
		mGalaxyBackground.setImageResource(R.drawable.img_setup_radar);
		mIntakeTitle.setText(R.string.intake_title);
		// Posted so that it runs after layout. showNextPage sizes the page from mFlowLayout's
		// measured height, which is 0 before the first layout pass.
		mFlowLayout.post(new Runnable() {
			@Override
			public void run() {
				setupData();
				showNextPage();
			}
		});

		// If the terms were accepted in an earlier session, the form is skipped and the flow goes
		// to the location screen (when the module is present) or straight to the intro.
		if(getSharedPreferences("login", MODE_PRIVATE).getBoolean(Api.edition(this) + "_" + "terms_and_conditions", false)) {
			Analytics.getAnalytics().trackFavouriteSectionTwirl();
			mIsInIntakeMode = true;
			mTermsContainer.setVisibility(View.GONE);

			if(CoreApp.from(getApplicationContext()).hasModule("com.briterio.crowdconnected")) {
				// Start Crowdconnected setup
				showLocationPermissionScreen();
			}
			else
				startIntroAnimations();
			return;
		}

		// Show TC page
		Analytics.getAnalytics().trackIntake2View();
		// Resets the form on every visit: the checkbox is unchecked and the accept button is
		// styled as disabled until the checkbox listener restyles it.
		mTermsContainer.setVisibility(View.VISIBLE);
		mTermsBodyText.setVisibility(View.GONE);
		mTermsBodyCheckbox.setVisibility(View.VISIBLE);
		mTermsIntroText.setVisibility(View.VISIBLE);
		mTermsBodyCheckbox.setChecked(false);
		applyBackground(mTermsButton, R.style.btn_tc_container_disabled);
		String termsReadString = getString(R.string.intake_terms_read);
		SpannableString spannableString = new SpannableString(termsReadString);
		spannableString.setSpan(new UnderlineSpan(), 0, termsReadString.length(), 0);
		mReadTermsButton.setText(spannableString);
		mReadTermsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IntakeActivity.this, TermsActivity.class));
			}
		});
		mTermsBodyCheckbox.setText(R.string.intake_terms_accept_label);
		mTermsButtonText.setText(R.string.intake_terms_accept);
		// Tapping the intro text toggles the checkbox, which fires the listener set in onCreate
		// and restyles the button.
		mTermsIntroText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mTermsBodyCheckbox.setChecked(!mTermsBodyCheckbox.isChecked());
			}
		});
		mTermsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is written before moving on, so the next launch takes the early branch
				// above. mIsInIntakeMode is not set on this path.
				if (mTermsBodyCheckbox.isChecked()) {

					// The user has gone through this screen, do not show again
					getSharedPreferences("login", MODE_PRIVATE).edit().putBoolean(Api.edition(v.getContext()) +"_" + "terms_and_conditions", true).apply();

					Analytics.getAnalytics().trackAcceptTermsConditions();

					// Check if Crowdconnected is used
					if(CoreApp.from(getApplicationContext()).hasModule("com.briterio.crowdconnected")) {
						// Start Crowdconnected setup
						showLocationPermissionScreen();
					}
					else
						startIntroAnimations();
				} else {
					// Its only button has a null listener, so it just dismisses and the form stays
					// as it is.
					new AlertDialog.Builder(v.getContext())
							.setTitle(R.string.warning_terms_required_title)
							.setMessage(R.string.warning_terms_required_body)
							.setPositiveButton(R.string.alert_general_ok, null)
							.show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void startIntroAnimations() {

		// Show intake page 3
		Analytics.getAnalytics().trackIntake3View();

		// Refills the queue. With no artists at all, picking is skipped and the app moves on to
		// the main activity at once.
		mFlowLayout.post(new Runnable() {
			@Override
			public void run() {
				setupData();
				if(mArtists.isEmpty())
					launchMainActivity();
				else
					showNextPage();
			}
		});

		mBodyContainer.post(new Runnable() {
			@Override
			public void run() {
				// Hide terms
				mTermsContainer.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						mTermsContainer.setVisibility(View.GONE);
						mTermsButton.setVisibility(View.GONE);
						mReadTermsButton.setVisibility(View.GONE);
					}
				}).start();

				mBodyContainer.setVisibility(View.VISIBLE);

				// The body starts at twice its own measured height, so a 400 px body starts at y =
				// 800. It then slides to 180dp while the header resizes from its current height to
				// the same 180dp, both over 600 ms with overshoot.
				int height = mBodyContainer.getMeasuredHeight();
				mBodyContainer.setY(height * 2);
				final ResizeAnimation animation = new ResizeAnimation(mHeaderContainer, mHeaderContainer.getMeasuredWidth(), mHeaderContainer.getMeasuredHeight(), mHeaderContainer.getMeasuredWidth(), ScreenUtils.dp2px(mHeaderContainer.getContext(), 180));
				animation.setDuration(600);
				animation.setInterpolator(new OvershootInterpolator());
				// Posted so both animations start after the visibility change above has been laid
				// out.
				mHeaderContainer.post(new Runnable() {
					@Override
					public void run() {
						animation.start();
						mBodyContainer.animate().y(ScreenUtils.dp2px(mBodyContainer.getContext(), 180)).setDuration(600).setInterpolator(new OvershootInterpolator());
					}
				});
			}
		});
	}

	/**
	 * Greedily packs queued artists into rows until a new row would exceed maxHeight. Each cell
	 * takes its measured width plus spacingX on both sides. For example, with a width of 1000 px,
	 * spacingX of 10 px and 300 px cells, lineWidth goes 320, 640, 960, and the fourth cell fails
	 * 1000 > 1280, so it starts a new row.
	 */
	private void showNextPage() {
		mFlowLayout.removeAllViews();
		mGalaxyLayout.removeAllAsteroids();
		int spacingX = (int) ScreenUtils.dp2px(this, 10);
		int spacingY = (int) ScreenUtils.dp2px(this, 5);
		int paddingX = (int) ScreenUtils.dp2px(mFlowLayout.getContext(), 20);
		int paddingY = (int) ScreenUtils.dp2px(mFlowLayout.getContext(), 20);
		// The usable height is the measured height minus 20dp of padding at the top and bottom, so
		// the measured height must already be laid out.
		int maxHeight = mFlowLayout.getMeasuredHeight() - paddingY*2;

		// The row width comes from the screen width, not from mFlowLayout's own width.
		int width = ScreenUtils.getWidthPx(mFlowLayout.getContext()) - paddingX*2;
		int lineWidth = 0;
		int height = 0;
		while (!mArtists.isEmpty()) {

			Artist artist = mArtists.poll();
			View view = createTextView(artist, ScreenUtils.getWidthPx(this) - paddingX*2);

			// The comparison is strict, so a cell that would fill the row exactly goes to a new
			// row instead.
			if(width > view.getMeasuredWidth() + spacingX * 2 + lineWidth) {
				// View fits on the current line
				lineWidth += view.getMeasuredWidth() + spacingX * 2;

				if(lineWidth == view.getMeasuredWidth() + spacingX * 2) {
					// This view starts the first line, so that line's height is counted
					height += view.getMeasuredHeight() + spacingY * 2;
				}
			}
			else {
				// Height is checked only when a cell opens a new row. A first cell wider than the
				// row also lands here: if it fits vertically, its height is added and its width
				// becomes lineWidth.
				if(maxHeight <= view.getMeasuredHeight() + height + spacingY * 2) {
					// This view no longer fits in the current layout; its artist opens the next page
					mArtists.addFirst(artist);
					break;
				}

				// use new line
				lineWidth = view.getMeasuredWidth() + spacingX * 2;
				height += view.getMeasuredHeight() + spacingY * 2;
			}

			ImageView imageView = createImageView(artist);
			// Only artists with a lineup image get an asteroid, and no more than 9 are added per
			// page. Each one is dimmed by 1/15 for every asteroid already present.
			if(imageView != null && mGalaxyLayout.getChildContainer().getChildCount() < 9) {
				imageView.setAlpha(1-mGalaxyLayout.getChildContainer().getChildCount() / 15.0f);
				mGalaxyLayout.addAsteroid(imageView);
			}
			mFlowLayout.addView(view);
		}

		if(mArtists.isEmpty()) {
			// No artists left, hide load more btn
			ResizeAnimation animation = new ResizeAnimation(mMoreButton, mMoreButton.getWidth(), mMoreButton.getHeight(), 0, mMoreButton.getHeight());
			mMoreButton.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					mMoreButton.setVisibility(View.GONE);
				}
			});
			animation.start();
		}
	}

	private void setupData() {
		// Both providers are fetched again on each call. Keeping the favorites provider in a field
		// is what lets the cells and the done button use it.
		ArtistDataProvider artistDataProvider = DataProviders.from(this).get(ArtistDataProvider.class);
		mFavoritesDataProvider = DataProviders.from(this).get(FavoritesDataProvider.class);
		List<Artist> artists = artistDataProvider.getAll();
		Collections.shuffle(artists);
		// The queue is filled anew: both the terms screen and the intro animations set it up.
		mArtists.clear();
		mArtists.addAll(artists);
	}


	/**
	 * Each cell holds an active container for favorited artists and an inactive one otherwise, and
	 * exactly one is visible. maxWidth caps each title so a single cell cannot exceed the row
	 * width.
	 */
	private View createTextView(final Artist artist, int maxWidth) {
		FrameLayout view = (FrameLayout)mLayoutInflater.inflate(R.layout.intake_view_cell, mFlowLayout, false);
		final FrameLayout activeContainer = ButterKnife.findById(view, R.id.active_container);
		final FrameLayout inactiveContainer = ButterKnife.findById(view, R.id.inactive_container);
		NoveTextView activeTextView = ButterKnife.findById(view, R.id.active_title);
		NoveTextView inactiveTextView = ButterKnife.findById(view, R.id.inactive_title);
		activeTextView.setMaxWidth(maxWidth);
		inactiveTextView.setMaxWidth(maxWidth);

		activeTextView.setText(artist.name);
		inactiveTextView.setText(artist.name);

		if(artist.guessIfHeadliner()) {
			// Marks cells whose artist guessIfHeadliner reports true.
			view.setContentDescription("headliner");
		}
		if(mFavoritesDataProvider.isFavorited(artist.id)) {
			inactiveContainer.setVisibility(View.GONE);
		}
		else {
			activeContainer.setVisibility(View.GONE);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The favorite state is read again from the provider on every tap rather than from
				// the views, so the shown container follows the stored state. An empty name is
				// sent to analytics as "".
				if(mFavoritesDataProvider.isFavorited(artist.id)) {
					// UnFavorite artist
					Analytics.getAnalytics().trackArtistUnfavourited(TextUtils.isEmpty(artist.name) ? "" : artist.name, mIsInIntakeMode ? BriterioAnalytics.ArtistUnfavouritedScreenName.INTAKE : BriterioAnalytics.ArtistUnfavouritedScreenName.FAVOURITESECTIONTWIRL);
					mFavoritesDataProvider.setFavorited(artist.id, false);
					ButterKnife.findById(v, R.id.inactive_container).setVisibility(View.VISIBLE);
					ButterKnife.findById(v, R.id.active_container).setVisibility(View.GONE);
				}
				else {
					// Favorite artist
					Analytics.getAnalytics().trackArtistFavourited(TextUtils.isEmpty(artist.name) ? "" : artist.name, mIsInIntakeMode ? BriterioAnalytics.ArtistFavouritedScreenName.INTAKE : BriterioAnalytics.ArtistFavouritedScreenName.FAVOURITESECTIONTWIRL);
					mFavoritesDataProvider.setFavorited(artist.id, true);
					ButterKnife.findById(v, R.id.inactive_container).setVisibility(View.GONE);
					ButterKnife.findById(v, R.id.active_container).setVisibility(View.VISIBLE);
				}
			}
		});

		// measure(0, 0) is an UNSPECIFIED spec of size 0, so each view gets its natural size.
		// showNextPage reads that size for packing before the cell is attached.
		activeTextView.measure(0, 0);
		inactiveTextView.measure(0, 0);
		activeContainer.measure(0, 0);
		inactiveContainer.measure(0, 0);
		view.measure(0, 0);
		return view;
	}

	@Nullable
	private ImageView createImageView(Artist artist) {
		// Artists without a lineup image get no view, and the caller skips null.
		if(artist.lineup_image != null) {
			final int imageSize = (int) ScreenUtils.dp2px(this, 24);
			final int maxImageSize = (int) ScreenUtils.dp2px(this, 24);
			final ImageView imageView = new ImageView(mGalaxyLayout.getContext());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageSize, imageSize);
			imageView.setLayoutParams(params);
			imageView.setMinimumHeight(imageSize);
			imageView.setMinimumWidth(imageSize);
			imageView.setMaxHeight(maxImageSize);
			imageView.setMaxWidth(maxImageSize);
			imageView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			Picasso.with(mGalaxyLayout.getContext())
				.load(artist.lineup_image.getUrl(imageSize))
				.transform(mCircleTransformation)
				.into(imageView);
			return imageView;
		}
		return null;
	}

	@Nullable
	private ImageView createImageView(@DrawableRes int imageResource) {
		// Only positive resource ids produce a view. Unlike the artist version, nothing is loaded
		// into it; the caller does that with Picasso.
		if(imageResource > 0) {
			final int imageSize = (int) ScreenUtils.dp2px(this, 24);
			final int maxImageSize = (int) ScreenUtils.dp2px(this, 24);
			final ImageView imageView = new ImageView(mGalaxyLayout.getContext());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageSize, imageSize);
			imageView.setLayoutParams(params);
			imageView.setMinimumHeight(imageSize);
			imageView.setMinimumWidth(imageSize);
			imageView.setMaxHeight(maxImageSize);
			imageView.setMaxWidth(maxImageSize);
			imageView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			return imageView;
		}
		return null;
	}

	private void setupGalaxy() {
		mGalaxyLayout.setPulsing(true);

		mCircleTransformation = new Transformation() {
			@Override
			public Bitmap transform(Bitmap source) {
				// Crops the centered square of the shorter side, then paints it as a circle
				// through a clamped shader. For example, a 200x120 source gives a 120 square
				// starting at x = 40, y = 0, drawn as a circle of radius 60.
				int bitmapSize;
				Bitmap resultBitmap;
				try {
					bitmapSize = Math.min(source.getWidth(), source.getHeight());
					resultBitmap = Bitmap.createBitmap(source, (source.getWidth() - bitmapSize) / 2, (source.getHeight() - bitmapSize) / 2, bitmapSize, bitmapSize);
					// Picasso's Transformation contract requires recycling the input when a
					// different bitmap is returned.
					if (resultBitmap != source) source.recycle();
				} catch (Exception e) {
					// If the crop fails, the untouched source is returned. If the circle step
					// fails, the cropped square is returned, since the source may already be
					// recycled.
					return source;
				}

				try {
					Bitmap result = Bitmap.createBitmap(bitmapSize, bitmapSize, resultBitmap.getConfig());
					Canvas canvas = new Canvas(result);
					Paint paint = new Paint();
					paint.setShader(new BitmapShader(resultBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
					paint.setAntiAlias(true);
					float r = bitmapSize / 2f;
					canvas.drawCircle(r, r, r, paint);
					resultBitmap.recycle();
					return result;
				} catch (Exception e) {
					return resultBitmap;
				}
			}

			@Override
			public String key() {
				// This key becomes part of Picasso's cache key, so circled images are cached apart
				// from plain ones.
				return "circle";
			}
		};

		if (mGalaxyLayout != null) {
			// Started on a post, so the galaxy begins after its first layout.
			mGalaxyLayout.post(new Runnable() {
				@Override
				public void run() {
					mGalaxyLayout.start();
				}
			});
		}

	}

	private void launchMainActivity() {
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// The flags clear the current task, so this screen is not left on the back stack behind
		// the launcher activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
