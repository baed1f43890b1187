/*
 * Holds one timetable slot read through the ORM, and parses its start and end text into epoch
 * milliseconds on each call. isNow and the feed widget compare these times with the clock, and
 * getFormattedTimingInfo renders them in a chosen time zone.
 */
package com.briterio.performers.model.database.entity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.ManyToOne;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.LazyEntity;
import co.selrania.android.orm.type.ISO8601Date;

import com.briterio.edition.model.database.entity.EditionDate;
import com.briterio.performers.model.database.repository.PerformanceRepository;

import java.text.ParseException;
import java.util.TimeZone;

/**
 * One set of an artist on a stage on a festival day. Times are ISO 8601 text with the festival's
 * offset.
 */
@Entity(repositoryClass = PerformanceRepository.class)
public class Performance implements BaseEntity {

    /** an entry of the timetable that is not an act, such as a break */
    public static final String SPECIAL_ARTIST_TYPE = "special";

    @PrimaryKey
    @Column
    public int id;

    @Column
    public String artist_id;

    @Column
    @Nullable
    public String stage_id;

    @Column
    public int edition_day_id;

    @Column
    public String start_time;

    @Column
    public String end_time;

    @Column
    public String artist_type = "";

    /**
     * Artist.guessIfHeadliner treats a value of 1 as a headliner.
     */
    @Column
    public int priority;

    public String modified_at = "";
    public String deleted_at;
    public boolean published = true;

    /**
     * Transient, so Gson leaves these out. Each relation is keyed by the column named in mappedBy.
     */
    @ManyToOne(mappedBy = "artist_id")
    public transient LazyEntity<Artist> artist;

    @ManyToOne(mappedBy = "stage_id")
    public transient LazyEntity<Stage> stage;

    @ManyToOne(mappedBy = "edition_day_id")
    public transient LazyEntity<EditionDate> editionDate;

    @NonNull
    @Override
    public String getId() {
        return String.valueOf(id);
    }

    public long getStartMillis() {
        return toMillis(start_time);
    }

    public long getEndMillis() {
        return toMillis(end_time);
    }

    /**
     * Start is inclusive and end is exclusive: for a slot from 20:00 to 21:15, 20:00 counts as now
     * and 21:15 does not.
     */
    public boolean isNow() {
        long now = System.currentTimeMillis();
        return getStartMillis() <= now && now < getEndMillis();
    }

    /**
     * "20:00 - 21:15" in the festival's time zone.
     */
    @NonNull
    public String getFormattedTimingInfo(@NonNull Context context, @Nullable String timeZone) {
        // Follows the device's 12 or 24 hour setting. A null timeZone keeps the device's default
        // zone.
        java.text.DateFormat format = DateFormat.getTimeFormat(context);
        if (timeZone != null) {
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return format.format(getStartMillis()) + " - " + format.format(getEndMillis());
    }

    private static long toMillis(String iso) {
        try {
            // Any parse error, or other runtime failure such as null text, gives 0, the epoch, so
            // that time reads as long past.
            return ISO8601Date.ISO8601.toCalendar(iso).getTimeInMillis();
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }
}
