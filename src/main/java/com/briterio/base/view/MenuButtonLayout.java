/*
 * A vertical container for a menu entry that holds two children, one shown when selected and one
 * when not. The children are looked up after inflation, and the layout starts unselected.
 * setSelected then swaps their visibility so exactly one of them is visible.
 */
package com.briterio.base.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.briterio.base.R;

public class MenuButtonLayout extends LinearLayout {
    /**
     * Both views are assigned in onFinishInflate, and setSelected dereferences them, so it needs
     * inflation to have finished with both ids present in the layout.
     */
    View active;
    View inactive;

    public MenuButtonLayout(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public MenuButtonLayout(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        active = ButterKnife.findById(this, R.id.menubutton_active);
        inactive = ButterKnife.findById(this, R.id.menubutton_inactive);

        // Starting state: the inactive view is visible and the active view is GONE.
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // GONE rather than INVISIBLE, so the hidden variant takes no space in the vertical layout.
        active.setVisibility(selected ? View.VISIBLE : View.GONE);
        inactive.setVisibility(!selected ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
