/*
 * Shows the schedule of one festival day and switches it whenever a day is picked in the toolbar's
 * day selector. onCreate registers this activity as the selector's listener. Each selection reads
 * the chosen EditionDate from the selector's adapter, asks ArtistDataProvider for that date's
 * stages, and hands both to ScheduleLayout.open. onResume marks this module's drawer entry as
 * current and forwards the resume to the layout.
 */
package com.briterio.schedule.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.briterio.base.CoreApp;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.view.DaySelectorView;
import com.briterio.base.view.DrawerActivity;
import com.briterio.edition.model.database.entity.EditionDate;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.schedule.R;

/**
 * The timetable of the day chosen in the toolbar: its stages side by side, its hours down.
 */
public class ScheduleActivity extends DrawerActivity implements AdapterView.OnItemSelectedListener {

    private ScheduleLayout mScheduleLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_activity);
        mScheduleLayout = ButterKnife.findById(this, R.id.schedule_layout);
        DaySelectorView days = ButterKnife.findById(this, R.id.day_selector);
        days.setOnItemSelectedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CoreApp.from(this).announceMenuitemChange("com.briterio.schedule");
        mScheduleLayout.onResume();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selector's items must be EditionDate objects; any other item type makes this cast
        // throw ClassCastException.
        EditionDate date = (EditionDate) parent.getItemAtPosition(position);
        // Stages are looked up by the date's id, so each day opens with only its own stages.
        mScheduleLayout.open(date, DataProviders.from(this).get(ArtistDataProvider.class).getStages(date.id));
    }

    /**
     * Leaving nothing selected keeps the day already on screen.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
