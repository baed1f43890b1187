/*
 * Text view that shows one time of day. The format follows the device's 12- or 24-hour setting
 * and, when a zone id is given, uses that zone instead of the device's.
 */
package com.briterio.schedule.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import java.util.TimeZone;

/**
 * The label of one hour of the schedule, in the festival's time zone.
 */
public class HourView extends AppCompatTextView {

    public HourView(@NonNull Context context) {
        super(context);
    }

    public HourView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(long timeMillis, @Nullable String timeZone) {
        // A fresh format on each call, so one call's time zone never carries over to the next.
        java.text.DateFormat format = DateFormat.getTimeFormat(getContext());
        if (timeZone != null) {
            // An unknown zone id makes TimeZone.getTimeZone fall back to GMT rather than fail.
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        setText(format.format(timeMillis));
    }
}
