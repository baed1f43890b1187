/*
 * Shows practical information in one of two modes, chosen by the id extra. With an id, it shows
 * that item's title and body and hides the list. Without one, it lists every title and opens
 * practical/[id] for a tapped row. mBurgers records the mode before super.onCreate, and onResume
 * uses it to announce the menu item only for the list.
 */
package com.briterio.practical.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.selrania.android.collections.collections.observable.CursorCollection;

import com.briterio.base.CoreApp;
import com.briterio.base.R;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.view.DrawerActivity;
import com.briterio.practical.model.entity.Practical;
import com.briterio.practical.model.provider.PracticalDataProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The practical information: the list of items, or one item when its id is given.
 */
public class PracticalActivity extends DrawerActivity {

    public static final String EXTRA_ID = "id";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        final String id = getIntent().getStringExtra(EXTRA_ID);
        // Set before super.onCreate, as ArtistDetailActivity does, so it holds its value when the
        // inherited onCreate runs; true only for the list.
        mBurgers = id == null;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.practical_activity);
        PracticalDataProvider provider = DataProviders.from(this).get(PracticalDataProvider.class);
        ListView list = ButterKnife.findById(this, R.id.list);
        View detail = ButterKnife.findById(this, R.id.detail);

        if (id != null) {
            Practical practical = provider.find(id);
            // An unknown id closes the screen rather than showing an empty page.
            if (practical == null) {
                finish();
                return;
            }
            setToolbarTitle(practical.title);
            // In this mode the detail view stays visible and only the list is hidden; the list
            // branch below does the reverse.
            list.setVisibility(View.GONE);
            ((TextView) ButterKnife.findById(this, R.id.txt_title)).setText(practical.title);
            ((TextView) ButterKnife.findById(this, R.id.txt_body)).setText(practical.body);
            return;
        }

        setToolbarTitle(getString(R.string.practical_menu_title));
        detail.setVisibility(View.GONE);
        // The items are copied out so the cursor can be closed at once. practicals and titles
        // share indexes, so a row's position picks its item.
        final List<Practical> practicals = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        CursorCollection<Practical> all = provider.getAll();
        for (Practical practical : all) {
            practicals.add(practical);
            titles.add(practical.title);
        }
        // Closed right after the copy; the adapter holds only the copied titles.
        all.close();
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                CoreApp app = CoreApp.from(PracticalActivity.this);
                // Opens the item by URI through the app instead of starting the activity directly;
                // NavigationManager maps practical/7 back to this activity with id "7".
                app.open(PracticalActivity.this, app.getUriBuilder().setPath("practical/" + practicals.get(position).id).build());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the list only: an item's page announces nothing
        if (mBurgers) {
            CoreApp.from(this).announceMenuitemChange("com.briterio.practical");
        }
    }
}
