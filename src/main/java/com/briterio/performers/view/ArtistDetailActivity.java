/*
 * Screen for one artist, reached with a performance id in the intent. It looks up that
 * performance, then the performance's artist, and closes itself if either one is missing. It then
 * binds the performance view and the favourite button. It shows a website button only when the
 * artist has a website. Last, it adds the artist widget from the music player module when that
 * module returns one.
 */
package com.briterio.performers.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.briterio.base.CoreApp;
import com.briterio.base.Modules;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.view.DrawerActivity;
import com.briterio.performers.R;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.database.entity.Performance;
import com.briterio.performers.model.provider.ArtistDataProvider;

/**
 * An artist's page, opened through artist/[performance id]: the artist with that performance, its
 * heart, its website and its music.
 */
public class ArtistDetailActivity extends DrawerActivity {

    public static final String EXTRA_PERFORMANCE_ID = "performance_id";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate, as PracticalActivity does for a single item's page, so
        // the field already holds false when the inherited onCreate runs.
        mBurgers = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.performers_activity_artistdetail);

        ArtistDataProvider provider = DataProviders.from(this).get(ArtistDataProvider.class);
        Performance performance = provider.findPerformance(getIntent().getStringExtra(EXTRA_PERFORMANCE_ID));
        // A missing performance short-circuits to null, so an unknown id and an unknown artist
        // both take the finish path below.
        final Artist artist = performance == null ? null : provider.find(performance.artist_id);
        if (artist == null) {
            // Returning right after finish keeps the binding below from running with a null
            // artist.
            finish();
            return;
        }
        setToolbarTitle(artist.name);

        ArtistView artistView = ButterKnife.findById(this, R.id.artist);
        artistView.bind(performance);

        FavoriteButton favorite = ButterKnife.findById(this, R.id.btn_artist_favorite);
        favorite.setTrackingInfo("bio", artist.name);
        favorite.bind(artist);

        View website = ButterKnife.findById(this, R.id.btn_website);
        // Hidden when the website is null or empty, so the click handler below is only reachable
        // with a non-empty address.
        website.setVisibility(TextUtils.isEmpty(artist.website) ? View.GONE : View.VISIBLE);
        website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // artist is final so this listener can capture it and open the site in whatever
                // app handles the address.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(artist.website)));
            }
        });

        Bundle params = new Bundle();
        params.putString("artistId", artist.getId());
        params.putString("artistName", artist.name);
        // The widget is asked for by module and name, with the artist's id and name as parameters;
        // a null result leaves the music container empty.
        View music = CoreApp.from(this).getWidget(this, Modules.MUSICPLAYER, "artistwidget", null, params);
        if (music != null) {
            ((ViewGroup) ButterKnife.findById(this, R.id.music_container)).addView(music);
        }
    }
}
