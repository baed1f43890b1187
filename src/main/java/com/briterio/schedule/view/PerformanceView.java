/*
 * Shows one performance as a cell of the schedule grid and opens that artist's page when tapped.
 * bind fills the cell. It stores the performance id, paints the background with the stage colour,
 * and sets the title and timing text, with the timing formatted in the date's time zone. Both
 * constructors register the same click listener. The listener reads the stored id, so before bind
 * runs a tap would open artist id 0.
 */
package com.briterio.schedule.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briterio.base.CoreApp;
import com.briterio.edition.model.database.entity.EditionDate;
import com.briterio.performers.model.database.entity.Performance;
import com.briterio.schedule.R;
import com.briterio.schedule.view.scheduleview.ScheduleEntryFrameLayout;

/**
 * A performance in the schedule grid: the artist and its hours, in its stage's colour. A tap
 * opens the artist.
 */
public class PerformanceView extends ScheduleEntryFrameLayout implements View.OnClickListener {

    /**
     * Written only by bind; onClick builds the artist path from it.
     */
    private int mPerformanceId;

    public PerformanceView(@NonNull Context context) {
        super(context);
        setOnClickListener(this);
    }

    public PerformanceView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void bind(@NonNull Performance performance, int stageColor, @NonNull EditionDate date) {
        mPerformanceId = performance.id;
        setBackgroundColor(stageColor);
        ((TextView) ButterKnife.findById(this, R.id.txt_title)).setText(performance.artist.get().name);
        ((TextView) ButterKnife.findById(this, R.id.txt_info)).setText(performance.getFormattedTimingInfo(getContext(), date.time_zone));
    }

    @Override
    public void onClick(View v) {
        CoreApp app = CoreApp.from(getContext());
        // The path has the form artist/<id> with tracking=schedule. The URI builder moves the
        // first path segment into the host, so artist 12 becomes host artist with path segment 12.
        app.open(getContext(), app.getUriBuilder().setPath("artist/" + mPerformanceId).setParam("tracking", "schedule").build());
    }
}
