/*
 * Shows one point of interest, looked up by the id extra. It titles the toolbar with the POI's
 * name, binds the POI into a SimplePoiView and lists its coordinates as formatted lines.
 */
package com.briterio.fullmap.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briterio.base.R;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.view.DrawerActivity;
import com.briterio.pois.model.database.entity.Poi;
import com.briterio.pois.model.provider.PoiDataProvider;
import com.briterio.pois.view.SimplePoiView;
import com.google.android.gms.maps.model.LatLng;

/**
 * A point of interest and where it lies on the grounds: its cell, with its heart, and its
 * coordinates.
 */
public class PoiMapActivity extends DrawerActivity {

    public static final String EXTRA_ID = "id";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate() so the value is already in place while the drawer base class
        // runs its own onCreate().
        mBurgers = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullmap_activity_poi);
        Poi poi = DataProviders.from(this).get(PoiDataProvider.class).find(getIntent().getStringExtra(EXTRA_ID));
        if (poi == null) {
            // An unknown or missing id closes the screen at once, before any view is bound.
            finish();
            return;
        }
        setToolbarTitle(poi.name);
        ((SimplePoiView) ButterKnife.findById(this, R.id.poi)).bind(poi);
        StringBuilder where = new StringBuilder();
        // A POI without a coordinate list leaves the text empty. Two points give two formatted
        // lines, and trim() drops the trailing newline.
        if (poi.coordinatesList != null) {
            for (LatLng point : poi.coordinatesList) {
                where.append(getString(R.string.fullmap_coordinates, point.latitude, point.longitude)).append('\n');
            }
        }
        ((TextView) ButterKnife.findById(this, R.id.txt_coordinates)).setText(where.toString().trim());
    }
}
