/*
 * Tab strip that always scrolls and styles its tabs from two style resources, one for unselected
 * tabs and one for the selected tab. The constructors share one setup step that reads colors, text
 * size and a typeface name from those styles. Each addTab overload lets the parent add the tab,
 * then restyles the text views inside the new tab's view. setupWithViewPager rebuilds the parent's
 * tabs through those overloads so pager-driven tabs get the same styling.
 */
package com.briterio.base.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.application.util.TypefaceUtils;

import com.briterio.base.R;
import com.briterio.base.util.StyleUtil;

public class BriterioTabLayout
        extends TabLayout
{
    /**
     * Null when the style names no typeface; the tab text views then keep their default typeface.
     */
    private Typeface mTypeface;
    private int mActiveColor;
    private int mInactiveColor;
    /**
     * Read from the style with -1 as fallback; only values above zero are applied to tab text.
     */
    private float mTextSize;
    private boolean mItalic = false;
    private boolean mBold = false;

    public BriterioTabLayout(final Context context)
    {
        super(context);
        init();
    }

    public BriterioTabLayout(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public BriterioTabLayout(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        this.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Unselected color comes from tabstrip_item and selected color from
        // tabstrip_item_selected; the selected color also tints the indicator line.
        mInactiveColor = StyleUtil.getColorFromStyle(
                getContext(), R.style.tabstrip_item, android.R.attr.textColor, -1);
        mActiveColor = StyleUtil.getColorFromStyle(
                getContext(), R.style.tabstrip_item_selected, android.R.attr.textColor, -1);
        setSelectedTabIndicatorColor(mActiveColor);
        mTextSize = StyleUtil.getDimenFromStyle(getContext(), R.style.tabstrip_item, android.R.attr.textSize, -1);
        setTabTextColors(mInactiveColor, mActiveColor);

        String typefaceName = StyleUtil.getStringFromStyle(getContext(), R.style.tabstrip_item, R.attr.typeface);
        if (TextUtils.isEmpty(typefaceName)) {
            mTypeface = null;
        } else {
            // The words are checked in this order, so a name containing both words sets only
            // mBold.
            if (typefaceName.contains("bold")) {
                mBold = true;
            } else if (typefaceName.contains("italic")) {
                mItalic = true;
            }
            mTypeface = TypefaceUtils.load(getContext(), typefaceName);
        }

        // 4dp converted to pixels gives the height of the indicator under the selected tab.
        setSelectedTabIndicatorHeight((int) ScreenUtils.dp2px(getContext(), 4f));
    }

    @Override
    public void addTab(@NonNull final Tab tab)
    {
        super.addTab(tab);
        applyFont(tab);
    }

    @Override
    public void addTab(@NonNull final Tab tab, final boolean setSelected)
    {
        super.addTab(tab, setSelected);
        applyFont(tab);
    }

    @Override
    public void addTab(@NonNull final Tab tab, final int position, final boolean setSelected)
    {
        super.addTab(tab, position, setSelected);
        applyFont(tab);
    }

    @Override
    public void addTab(@NonNull final Tab tab, final int position)
    {
        super.addTab(tab, position);
        applyFont(tab);
    }

    private void applyFont(@NonNull final Tab tab)
    {
        // Assumes the first child of the TabLayout is the strip holding one view per tab in
        // position order, so the tab's position indexes its view; that view exists only after
        // super.addTab has inserted it.
        ViewGroup slidingTabStrip = (ViewGroup) getChildAt(0);
        ViewGroup tabViewGroup = (ViewGroup) slidingTabStrip.getChildAt(tab.getPosition());
        int tabChildCount = tabViewGroup.getChildCount();
        for (int i = 0; i < tabChildCount; i++) {
            View tabChildView = tabViewGroup.getChildAt(i);
            // Only text views are styled; other children, such as an icon view, are skipped. The
            // typeface is set with NORMAL style, and all caps is turned off so titles show as
            // given.
            if (tabChildView instanceof AppCompatTextView) {
                AppCompatTextView tabView = (AppCompatTextView) tabChildView;
                tabView.setAllCaps(false);
                if (mTypeface != null) {
                    tabView.setTypeface(mTypeface, Typeface.NORMAL);
                }
                if (mTextSize > 0) {
                    tabView.setTextSize(mTextSize);
                }
            }
        }
    }

    @Override
    public void setupWithViewPager(final ViewPager viewPager)
    {
        super.setupWithViewPager(viewPager);

        // super already built tabs from the adapter. They are removed and rebuilt so each tab gets
        // the custom font. A null page title gives a tab without text.
        removeAllTabs();
        ViewGroup tabStrip = (ViewGroup) this.getChildAt(0);

        PagerAdapter pagerAdapter = viewPager.getAdapter();
        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(
                    newTab().setText(pagerAdapter.getPageTitle(i)));
            ViewGroup tabView = (ViewGroup) tabStrip.getChildAt(i);
            // Child 1 of each tab view is cast as its title text view; this repeats what addTab
            // already applied through applyFont.
            AppCompatTextView titleView = (AppCompatTextView) tabView.getChildAt(1);
            titleView.setAllCaps(false);
            if (mTypeface != null) {
                titleView.setTypeface(mTypeface, Typeface.NORMAL);
            }
            if (mTextSize > 0) {
                titleView.setTextSize(mTextSize);
            }
        }
        // The rebuilt tabs select the first one; the pager's page is selected again.
        if (viewPager.getCurrentItem() < getTabCount()) getTabAt(viewPager.getCurrentItem()).select();
    }
}
