/*
 * Builds the feed widget as a vertical list of performance cells, each opening its artist's page
 * with tracking set to "feedwidget". nowAndNext scans every day of the current edition for
 * performances running now and for the earliest one still to come. That next one is added only
 * when it starts within 12 hours. When nothing qualifies, build returns null.
 */
package com.briterio.performers;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.selrania.android.collections.collections.observable.CursorCollection;

import com.briterio.base.CoreApp;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.database.entity.EditionDate;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.performers.model.database.entity.Performance;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.performers.view.FeedWidgetArtistView;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed's "feedwidget" during the festival: the performances on now and the next one to start
 * that day, each a cell that opens its artist. None otherwise, and the feed shows its music.
 */
public class WidgetFactory implements com.briterio.base.WidgetFactory {

    /**
     * 12 hours in ms: 43,200,000.
     */
    private static final long NEXT_WITHIN = 12 * 60 * 60 * 1000L;

    @Override
    public void init(@NonNull Context context) {
    }

    @Nullable
    @Override
    public View build(@NonNull final Context context, @Nullable String id, @Nullable ViewGroup container, @Nullable Bundle data) {
        if (!FEED_WIDGET.equals(id)) {
            return null;
        }
        List<Performance> performances = nowAndNext(context);
        if (performances.isEmpty()) {
            return null;
        }
        LinearLayout widget = new LinearLayout(context);
        widget.setOrientation(LinearLayout.VERTICAL);
        for (final Performance performance : performances) {
            // The layout's root must be a FeedWidgetArtistView.
            FeedWidgetArtistView cell = (FeedWidgetArtistView) LayoutInflater.from(context)
                    .inflate(R.layout.performers_view_feedwidget_artist, widget, false);
            cell.bind(performance);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoreApp app = CoreApp.from(context);
                    // Each cell captures its own performance, so the path carries that
                    // performance's id, as the artist route expects.
                    app.open(context, app.getUriBuilder().setPath("artist/" + performance.id).setParam("tracking", "feedwidget").build());
                }
            });
            widget.addView(cell);
        }
        // Added to the container when one is given, and returned either way.
        if (container != null) {
            container.addView(widget);
        }
        return widget;
    }

    private static List<Performance> nowAndNext(Context context) {
        List<Performance> out = new ArrayList<>();
        Edition edition = DataProviders.from(context).get(EditionDataProvider.class).getEdition();
        // With no edition loaded, the list is empty.
        if (edition == null) {
            return out;
        }
        ArtistDataProvider artists = DataProviders.from(context).get(ArtistDataProvider.class);
        long now = System.currentTimeMillis();
        Performance next = null;
        // All days are scanned, so the next performance may fall on a later day.
        for (EditionDate date : edition.dates) {
            CursorCollection<Performance> day = artists.getByDay(date.id);
            for (Performance performance : day) {
                // Running performances come first, in day and cursor order. The others only
                // compete to be next, which keeps the earliest start after now.
                if (performance.isNow()) {
                    out.add(performance);
                } else if (performance.getStartMillis() > now && (next == null || performance.getStartMillis() < next.getStartMillis())) {
                    next = performance;
                }
            }
            // Each day's collection is closed after its scan.
            day.close();
        }
        // the next one counts during the festival: when it starts within the day
        if (next != null && next.getStartMillis() - now < NEXT_WITHIN) {
            // With now at 18:00, a start at 21:00 is 3 hours away and is added. A start at 14:00
            // the next day is 20 hours away and is dropped.
            out.add(next);
        }
        return out;
    }
}
