/*
 * Lists the performances of the festival day picked in the toolbar's day selector. Each selection
 * loads that day's line-up from the artist data provider into the line-up view and closes the list
 * it replaces.
 */
package com.briterio.lineup.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import co.selrania.android.collections.collections.observable.CursorCollection;

import com.briterio.base.CoreApp;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.view.DaySelectorView;
import com.briterio.base.view.DrawerActivity;
import com.briterio.edition.model.database.entity.EditionDate;
import com.briterio.lineup.R;
import com.briterio.performers.model.database.entity.Performance;
import com.briterio.performers.model.provider.ArtistDataProvider;

/**
 * The line-up of the day chosen in the toolbar.
 */
public class LineupActivity extends DrawerActivity implements AdapterView.OnItemSelectedListener {

    private LineupView mLineupView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lineup_activity);
        mLineupView = ButterKnife.findById(this, R.id.lineup);
        DaySelectorView days = ButterKnife.findById(this, R.id.day_selector);
        // Every day change reaches onItemSelected, which refills the line-up.
        days.setOnItemSelectedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same id string as the lineup menu button built by this module's WidgetFactory.
        CoreApp.from(this).announceMenuitemChange("com.briterio.lineup");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selector's items must be EditionDate objects, or this cast throws.
        EditionDate date = (EditionDate) parent.getItemAtPosition(position);
        CursorCollection<Performance> old = mLineupView.getCollection();
        // The new collection is set before the old one is closed, so the view never holds a closed
        // collection. On the first selection there is nothing to close.
        mLineupView.setCollection(DataProviders.from(this).get(ArtistDataProvider.class).getLineup(date.id));
        if (old != null) {
            old.close();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
