/*
 * Holds a category index and a start and end time, set through the setters and read back through
 * the ScheduleEntryView getters, on top of a plain RelativeLayout. ScheduleLayoutManager reads
 * them to pick each child's column and vertical extent, so they should be set before a layout
 * pass.
 */
package com.briterio.schedule.view.scheduleview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Basic {@link android.widget.RelativeLayout} to be used as base for a ScheduleEntry.
 */
public class ScheduleEntryRelativeLayout extends RelativeLayout implements ScheduleEntryView {

    private int mCategoryIndex;
    /**
     * Each field stays zero until its setter runs. The times share the layout manager's time unit,
     * which subtracts its window start from them and scales the difference into pixels.
     */
    private long mStartTime;
    private long mEndTime;

    public ScheduleEntryRelativeLayout(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public ScheduleEntryRelativeLayout(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {

    }

    public void setCategoryIndex(int categoryIndex) {
        mCategoryIndex = categoryIndex;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    @Override
    public int getCategoryIndex() {
        return mCategoryIndex;
    }

    @Override
    public long getStartTime() {
        return mStartTime;
    }

    @Override
    public long getEndTime() {
        return mEndTime;
    }
}
