/*
 * Custom ViewGroup that flows its children in rows. onMeasure() and onLayout() share one walk,
 * layout(), which starts a new row when the next child, margins included, would pass the right
 * padding. The measure pass measures each child and tracks the widest row for unbounded widths.
 * The layout pass reuses those measurements and places the children.
 */
package com.briterio.intake.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new line when one is full; margins count.
 */
public class FlowLayout extends ViewGroup {

    /** the widest line, while measuring */
    private int mMaxRight;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An UNSPECIFIED width means there is no wrap limit, so every child goes on one row and
        // the measured width is that row's width.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        // Reset here so that an empty layout measures to its horizontal padding alone.
        mMaxRight = getPaddingLeft() + getPaddingRight();
        int height = layout(bounded ? width : Integer.MAX_VALUE, widthMeasureSpec, heightMeasureSpec, false);
        setMeasuredDimension(resolveSize(bounded ? width : mMaxRight, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The specs are ignored when place is true, because the children keep the sizes measured
        // in onMeasure().
        layout(r - l, 0, 0, true);
    }

    /**
     * Places (or only measures) the children in lines; returns the height used.
     */
    private int layout(int width, int widthSpec, int heightSpec, boolean place) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // The cast relies on checkLayoutParams and generateLayoutParams giving every child
            // FlowLayout.LayoutParams, which extend MarginLayoutParams.
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (!place) {
                measureChildWithMargins(child, widthSpec, 0, heightSpec, 0);
            }
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The x > left padding check keeps an oversize child on a row of its own instead of
            // leaving an empty row before it. For example, with width 200, no padding and children
            // 80 wide, the third starts at 160; 160 + 80 > 200, so it moves to row two.
            if (x + w > width - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            if (place) {
                child.layout(x + lp.leftMargin, y + lp.topMargin,
                        x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            }
            x += w;
            lineHeight = Math.max(lineHeight, h);
            mMaxRight = Math.max(mMaxRight, x + getPaddingRight());
        }
        // The height is the last row's top plus its tallest child plus the bottom padding. With no
        // visible children, it is the top padding plus the bottom padding.
        return y + lineHeight + getPaddingBottom();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins are kept when the source already has them; other params get zero margins.
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }
}
