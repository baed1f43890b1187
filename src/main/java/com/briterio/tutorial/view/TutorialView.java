package com.briterio.tutorial.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.selrania.android.application.util.ScreenUtils;

import com.briterio.base.R;
import com.briterio.base.model.preferences.UserPreferences;

import java.util.ArrayList;

/**
 * View to display a paged view with help text.  Use the addPage methods to add content to the view,
 * then call showTutorialIfNecessary().
 */
public class TutorialView extends ViewPager {

  private TutorialPageAdapter mAdapter;

  private View.OnClickListener mOnDismissListener;
  private TutorialAnalyticsEventListener mAnalyticsTracker;
  private Runnable mAnimationRunnable;


  public TutorialView(Context context) {
    super(context);
    init();
  }

  public TutorialView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  /**
   * Hidden until showTutorialIfNecessary decides to show it. In the layout editor it is kept
   * visible for the preview.
   */
  private void init() {
    if (isInEditMode()) {
      setVisibility(View.VISIBLE);
    } else {
      setVisibility(View.GONE);
    }


    setPageMargin((int) ScreenUtils.dp2px(getContext(), 16));
    mAdapter = new TutorialPageAdapter();
    setAdapter(mAdapter);

    // Side padding with clipToPadding off lets neighbouring pages show in the padding strip.
    setPadding((int) ScreenUtils.dp2px(getContext(), 8), 0,
        (int) ScreenUtils.dp2px(getContext(), 8),
        0);
    setClipToPadding(false);

    // Perform the default animation.
    mAnimationRunnable = new Runnable() {

      @Override
      public void run() {
        // Start one full height plus the bottom padding below the resting spot. The view becomes
        // visible 200 ms later, then slides up.
        setTranslationY(getMeasuredHeight() + getPaddingBottom());
        postDelayed(new Runnable() {
          @Override
          public void run() {
            setVisibility(View.VISIBLE);
            // The hide's listener is dropped, so the end of this slide does not hide the view again.
            animate().setListener(null).translationY(0).setInterpolator(new OvershootInterpolator());
          }
        }, 200);
      }
    };

    initTracking();

  }

  private void initTracking() {
    addOnPageChangeListener(new OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {

        // The tracker is optional. Swipe events are only reported once one is set.
        if (mAnalyticsTracker != null){
          mAnalyticsTracker.onSwipeEvent(position);

        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
  }


  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    // Find the tallest page, set all to that height.
    int tallest = 0;
    // Each page is measured at its natural height, and the pager is then forced to exactly the
    // tallest one. This keeps the height from changing between pages. With no pages the height is
    // 0.
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      child.measure(widthMeasureSpec,
          MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
      if (child.getMeasuredHeight() > tallest) {
        tallest = child.getMeasuredHeight();
      }
    }

    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(tallest, MeasureSpec.EXACTLY));
  }

  /**
   * Remove all pages.  Automatically calls clearPages on the adapter.
   */
  public void clearPages() {
    mAdapter.clearPages();
  }

  /**
   * Add a page to the tutorial and optionally scrolls to it.
   *
   * @param scroll Scroll to this page when it is added.
   */
  public void addPage(@StringRes int titleRes, @StringRes int descriptionRes, boolean scroll, boolean clearActions) {

    addPage(getContext().getResources().getString(titleRes),
        getContext().getResources().getString(descriptionRes),
        scroll, clearActions);
  }

  /**
   * Add a page to the tutorial and optionally scrolls to it.
   *
   * @param description The text to display.
   * @param scroll Scroll to this page when it is added.
   */
  public void addPage(CharSequence title, CharSequence description, boolean scroll, boolean clearActions) {
    // A page is added only when the title or the description has text.
    if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(description)) {
      mAdapter.addPage(title, description);

      if (scroll) {
        // The pager learns of the new page before it scrolls to it, the last index.
        mAdapter.notifyDataSetChanged();
        setCurrentItem(mAdapter.getCount() - 1, true);
      }
    }
  }

  /**
   * Add a page to the tutorial without scrolling to it.
   */
  public void addPage(@StringRes int titleRes, @StringRes int descriptionRes, boolean clearActions) {


    addPage(getContext().getResources().getString(titleRes),
        getContext().getResources().getString(descriptionRes),
        false, clearActions);
  }

  /**
   * Add a page to the tutorial without scrolling to it.
   *
   * @param description The text to display.
   */
  public void addPage(CharSequence title, CharSequence description, boolean clearActions) {
    addPage(title, description, false, clearActions);
  }

  /**
   * Hide the current tutorial with the default animation.
   */
  public void hideTutorial(@Nullable final AnimatorListenerAdapter listener) {

    if (mAnalyticsTracker != null){
      mAnalyticsTracker.onCloseEvent();
    }
    // Slide down out of view, then go GONE. The caller's listener runs only after that.
    animate().translationY(getMeasuredHeight() + getPaddingBottom())
        .setInterpolator(new AnticipateOvershootInterpolator())
        .setListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            setVisibility(View.GONE);

            if (listener != null) {
              listener.onAnimationEnd(animation);
            }
          }
        });
  }

  /**
   * Shows the tutorial if not shown already.  Will hide any open tutorial.
   *
   * @param tutorialName The name of the tutorial, must be unique for each view you call this method on.
   * @param tutorialPages The tutorial data.
   */
  @SafeVarargs
  public final void showTutorialIfNecessary(@NonNull final String tutorialName, final Pair<CharSequence, CharSequence>... tutorialPages) {

    // If already visible, hide it, show new one when ready.
    if (getVisibility() == View.VISIBLE) {
      // Once the hide animation ends the view is GONE, so the repeated call reaches the preference
      // check.
      hideTutorial(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          showTutorialIfNecessary(tutorialName, tutorialPages);
        }
      });
    }

    // Check if the tutorial should be shown.
    else if (UserPreferences.shouldShowTutorial(getContext(), tutorialName)) {
      // INVISIBLE keeps the view in layout, so the entry animation can read its measured height
      // while it stays unseen.
      setVisibility(View.INVISIBLE);

      clearPages();
      // The tutorial is marked as shown before any pages are added. It is not offered again even
      // when no pages were passed.
      UserPreferences.setTutorialShown(getContext(), tutorialName, true);

      if (tutorialPages != null && tutorialPages.length > 0) {
        for (Pair<CharSequence, CharSequence> page : tutorialPages) {
          addPage(page.first, page.second, false);
        }

        mAdapter.notifyDataSetChanged();
      }

      // Setting the adapter again makes the pager rebuild its pages from the new data.
      setAdapter(mAdapter);

      showTutorial();
    } else {
      setVisibility(View.GONE);
    }
  }

  private void showTutorial() {
    // Runs on a later UI-thread turn so the layout requested by the preceding changes can happen
    // first.
    post(new Runnable() {
      @Override
      public void run() {
        mAnimationRunnable.run();
      }
    });
  }

  /**
   * Each page view is itself the key object returned from instantiateItem, so views are matched by
   * identity.
   */
  class TutorialPageAdapter extends PagerAdapter {

    ArrayList<Pair<CharSequence, CharSequence>> data = new ArrayList<>();

    @Override
    public boolean isViewFromObject(View view, Object objectValue) {
      return view == objectValue;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

      // Bind text.
      final Pair<CharSequence, CharSequence> current = data.get(position);
      LayoutInflater inflater = LayoutInflater.from(getContext());
      View view = inflater.inflate(R.layout.base_view_tutorial_cell, container, false);

      TextView title = ButterKnife.findById(view, R.id.tutorial_title);
      TextView description = ButterKnife.findById(view, R.id.tutorial_description);
      IndicatorView indicator = ButterKnife.findById(view, R.id.tutorial_page_indicator);
      View close = ButterKnife.findById(view, R.id.tutorial_close);

      // A default listener that hides with the animation is created only if none was set. All
      // pages share that one instance.
      if (mOnDismissListener == null) {
        mOnDismissListener = new OnClickListener() {
          @Override
          public void onClick(View v) {
            hideTutorial(null);
          }
        };
      }

      close.setOnClickListener(mOnDismissListener);
      // IndicatorView ignores counts below 2, so a single page shows no circles.
      indicator.init(getCount(), position);

      title.setText(current.first);
      description.setText(current.second);

      container.addView(view);
      return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override
    public int getCount() {
      return data.size();
    }

    public void addPage(CharSequence title, CharSequence description) {
      data.add(new Pair<CharSequence, CharSequence>(title, description));
    }

    /**
     * Unlike addPage, this notifies by itself. After adding, callers must call
     * notifyDataSetChanged.
     */
    public void clearPages() {
      data.clear();
      notifyDataSetChanged();
    }
  }

  /**
   * Pages already built keep the listener they were given.
   */
  public void setOnDismissListener(OnClickListener onDismissListener) {
    mOnDismissListener = onDismissListener;
  }

  /**
   * Replaces the default entry animation. The runnable must make the view visible itself, since
   * the default one is what sets VISIBLE.
   */
  public void setAnimationRunnable(Runnable r) {
    mAnimationRunnable = r;
  }

  public void setAnalyticsTracker(TutorialAnalyticsEventListener listener) {
    mAnalyticsTracker = listener;
  }

  public interface TutorialAnalyticsEventListener {
    void onCloseEvent();

    void onSwipeEvent(int position);
  }

}
