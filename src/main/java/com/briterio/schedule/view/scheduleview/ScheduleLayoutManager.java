/*
 * Lays out schedule entries on a grid of equal-width category columns with time running downwards,
 * and scrolls that grid in both directions. Each child must be a ScheduleEntryView, whose category
 * index picks the column and whose start and end times are offset from the data window start and
 * multiplied by the scale to get pixel rows. A layout pass records the current scroll offset from
 * child 0, scraps all views, places every adapter position at its natural spot, then scrolls back
 * by the recorded offset. Both scroll methods clamp against bounds derived from child 0 (and,
 * vertically, a last child), so the content never moves past its first column or window start.
 */
package com.briterio.schedule.view.scheduleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * Custom layout manager for the ScheduleView
 */
public class ScheduleLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Both defaults are overwritten by the constructor. The width is also the divisor in
     * updateWindowSizing.
     */
    protected int mCategoryWidth = -1;
    protected int mCategoryCount = 1;

    protected long mDatawindowStart;
    protected long mDatawindowEnd;
    /**
     * Pixels per time unit. A time t is drawn at (t - mDatawindowStart) * mScale below the top
     * padding, and mDatawindowEnd only limits how far content may scroll up.
     */
    protected double mScale = 1.0;

    private int mFirstVisiblePosition = 0;
    private int mVisibleColumnCount = 0;

    public ScheduleLayoutManager(
            int categoryCount,
            int categoryWidth,
            long datawindowStart,
            long datawindowEnd,
            double scale) {
        super();
        mCategoryCount = categoryCount;
        mCategoryWidth = categoryWidth;
        mDatawindowStart = datawindowStart;
        mDatawindowEnd = datawindowEnd;
        mScale = scale;
    }

    /**
     * Neither setter requests a layout, so a new value only takes effect on the next layout pass.
     */
    public void setCategoryWidth(int categoryWidth) {
        mCategoryWidth = categoryWidth;
    }

    public void setCategoryCount(int categoryCount) {
        mCategoryCount = categoryCount;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Children are one column wide. Their real vertical extent is set later by layoutDecorated
        // in fillGrid.
        return new RecyclerView.LayoutParams(mCategoryWidth, RecyclerView.LayoutParams.MATCH_PARENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        RecyclerView.LayoutParams p = super.generateLayoutParams(c, attrs);
        p.width = mCategoryWidth;
        p.height = 9999;
        return p;
    }

    @Override
    public boolean canScrollHorizontally() {
        int totalColumnWidth = getHorizontalSpace();
        // Only true when the columns together are wider than the visible area. For example, 3
        // columns of 200 in 650 px of space cannot scroll.
        return totalColumnWidth < (mCategoryCount * mCategoryWidth);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        //Calculate number of visible columns
        updateWindowSizing();

        //Always start with position 0
        mFirstVisiblePosition = 0;

        //Remember the current scroll offsets, since we're re-calculating everything anyway
        int offsetXBeforeDetaching = getScrollX();
        // Both reads use child 0, so they must happen before the scrap below. Afterwards there are
        // no children and each would return 0.
        int offsetYBeforeDetaching = getScrollY();

        //Scrap everything
        detachAndScrapAttachedViews(recycler);

        //Fill in
        fillGrid(0, offsetXBeforeDetaching, offsetYBeforeDetaching, recycler);
    }

    /**
     * When called from onLayoutChildren, every view was already scrapped, so the cache starts
     * empty and every position is fetched from the recycler and placed fresh.
     */
    private void fillGrid(int emptyLeft, int offsetLeft, int offsetTop, RecyclerView.Recycler recycler) {
        SparseArray<View> viewCache = new SparseArray<>(getChildCount());
        if (getChildCount() != 0) {
            //Only do this if some views are attached...

            //Detach everything, so everything's cleared.
            for (int i = 0; i < getChildCount(); i++) {
                viewCache.put(i, getChildAt(i));
            }
            for (int i = 0; i < viewCache.size(); i++) {
                detachView(viewCache.valueAt(i));
            }
        }

        //Steal the views from the cached set if you can, and re-attach to the layout.
        int position = 0;
        while (position < getItemCount()) {
            if (position < 0 || position >= getItemCount()) continue;

            //Get the view cached in the list in the correct position
            View cachedView = viewCache.get(position);
            if (cachedView == null) {
                //Go get it from the recycler
                View newView = recycler.getViewForPosition(position);
                // Every child is later cast to ScheduleEntryView, so a view of another type fails
                // here with a RuntimeException rather than in a later cast.
                if (!(newView instanceof ScheduleEntryView)) {
                    throw new RuntimeException("Not a ScheduleEntryView");
                }
                addView(newView);

                ScheduleEntryView entryView = (ScheduleEntryView) newView;
                measureChildWithMargins(newView, 0, 0);

                //Place the view by its category column and its start and end time
                int left = (entryView.getCategoryIndex() * mCategoryWidth) + getPaddingLeft();
                // For example, a start 3600 units after the window start, with scale 0.05, gives a
                // top 180 px below the top padding.
                int top = (int) ((entryView.getStartTime() - mDatawindowStart) * mScale) + getPaddingTop();
                int right = (entryView.getCategoryIndex() * mCategoryWidth) + mCategoryWidth + getPaddingLeft();
                int bottom = (int) ((entryView.getEndTime() - mDatawindowStart) * mScale) + getPaddingTop();

                layoutDecorated(newView, left, top, right, bottom);
            } else {
                //Re-attach the cached view at its new index
                attachView(cachedView);
                // Removing the entry marks it as reused, so the recycle loop below skips it.
                viewCache.remove(position);
            }
            position++;
        }

        //Loop through removing and recycling views that aren't getting used
        for (int i = 0; i < viewCache.size(); i++) {
            // Anything still cached was detached and never reattached, so it goes back to the
            // recycler.
            recycler.recycleView(viewCache.valueAt(i));
        }

        //Restore the previous scroll offsets on the freshly laid out views.
        this.scrollHorizontallyBy(-offsetLeft, recycler, null);
        this.scrollVerticallyBy(-offsetTop, recycler, null);
    }

    private void updateWindowSizing() {
        // One extra column for a partly shown neighbour, plus another for a remainder, capped at
        // the category count. For example, 650 px and width 200 give 3 + 1 + 1 = 5, which is then
        // capped to 3 if there are only 3 categories.
        mVisibleColumnCount = (getHorizontalSpace() / mCategoryWidth) + 1;
        if (getHorizontalSpace() % mCategoryWidth > 0) {
            mVisibleColumnCount++;
        }

        //Never more visible columns than categories
        if (mVisibleColumnCount > mCategoryCount)
            mVisibleColumnCount = mCategoryCount;
    }

    private int getHorizontalSpace() {
        return getWidth() - getPaddingRight() - getPaddingLeft();
    }

    private int getVerticalSpace() {
        return getHeight() - getPaddingBottom() - getPaddingTop();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) return 0;

        View firstChild = getChildAt(0);
        ScheduleEntryView entryView = (ScheduleEntryView) firstChild;
        // This is how far child 0 sits left of its natural position, which is zero or negative
        // once scrolled. It limits leftward scrolling so the first column cannot pass the left
        // padding.
        final int leftBound = getDecoratedLeft(firstChild) - ((entryView).getCategoryIndex() * mCategoryWidth) - getPaddingLeft();

        View rightChild = firstChild;
        // This is how much further the content can move left before the last column's right edge
        // meets the visible right edge. For example, with 5 columns of 200, 600 px of space, no
        // padding and no scroll, it is 200 + 800 - 600 = 400, so a dx of 500 moves the children by
        // -400.
        final int rightBound = getDecoratedRight(rightChild) + ((mCategoryCount - (entryView).getCategoryIndex() - 1) * mCategoryWidth)
                - getHorizontalSpace() - getPaddingLeft();

        final int delta;
        if (dx > 0) {
            // right
            delta = -Math.min(dx, rightBound);
        } else {
            delta = -Math.max(dx, leftBound);
        }
        offsetChildrenHorizontal(delta);
        // The returned value is the distance actually scrolled, which is smaller than the request
        // when a bound clamps it.
        return -delta;
    }

    public int getScrollX() {
        View firstChild = getChildAt(0);
        if (firstChild == null) return 0;

        ScheduleEntryView entryView = (ScheduleEntryView) firstChild;

        // This is the horizontal offset of child 0 from its natural column position. Every child
        // is shifted by the same amount, so one child is enough.
        return (getDecoratedLeft(firstChild)) - (((entryView).getCategoryIndex() * mCategoryWidth)) - getPaddingLeft();
    }

    public int getScrollY() {
        View firstChild = getChildAt(0);
        if (firstChild == null) return 0;

        ScheduleEntryView entryView = (ScheduleEntryView) firstChild;

        // This is the vertical offset of child 0 from its natural time position, used the same way
        // as getScrollX.
        return (int) ((getDecoratedTop(firstChild)) - ((entryView).getStartTime() - mDatawindowStart) * mScale - getPaddingTop());
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) return 0;

        View topChild = getChildAt(0);
        View bottomChild = null;
        // Walks back from the last child to the first one whose end is after its start. If none
        // qualifies, the loop ends on child 0. The span below runs from child 0's top to this
        // child's bottom, so it reflects the full height only when the adapter orders entries that
        // way.
        for (int i = getChildCount() - 1; i > -1; i--) {
            bottomChild = getChildAt(i);
            ScheduleEntryView entryView = (ScheduleEntryView) bottomChild;
            if (entryView.getEndTime() > entryView.getStartTime()) {
                break;
            }
        }
        if (bottomChild == null) return 0;
        int totalChildrenHeight = getDecoratedBottom(bottomChild) - getDecoratedTop(topChild);
        // When the span fits, no scrolling happens, even though canScrollVertically is always
        // true.
        if (totalChildrenHeight <= getVerticalSpace()) {
            return 0;
        }

        // This is child 0's natural top. Subtracting it from the current top gives the offset that
        // limits scrolling back up.
        final long topBound = (long) ((((ScheduleEntryView) topChild).getStartTime() - mDatawindowStart) * mScale) + getPaddingTop();
        // Pixels between the bottom child's end and the window end, which is how far content may
        // still move up. The top padding is taken off, as the children are laid out below it.
        final long bottomBound = (long) ((mDatawindowEnd - ((ScheduleEntryView) bottomChild).getEndTime()) * mScale) - getPaddingTop();
        final int delta;
        if (dy > 0) {
            // down
            delta = -Math.min(dy, (int) (getDecoratedBottom(bottomChild) - getVerticalSpace() + bottomBound));
        } else {
            // For example, with a natural top of 0, a current top of -30 and dy of -50, max(-50,
            // -30) is -30, so the children move down 30 and stop at the start.
            delta = -Math.max(dy, (int) (getDecoratedTop(topChild) - topBound));
        }
        offsetChildrenVertical(delta);
        return -delta;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }
}
