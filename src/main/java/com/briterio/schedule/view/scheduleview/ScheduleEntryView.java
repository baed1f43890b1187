package com.briterio.schedule.view.scheduleview;

/**
 * An entry of the schedule grid: its column and its time span, which ScheduleLayoutManager places
 * it by.
 */
public interface ScheduleEntryView {

    int getCategoryIndex();

    long getStartTime();

    long getEndTime();
}
