/*
 * Database row for one festival day, filled from the edition JSON and stored through the ORM. The
 * millisecond getters parse the ISO 8601 strings on every call, and hasEnded() compares the parsed
 * end with the device clock.
 */
package com.briterio.edition.model.database.entity;

import android.support.annotation.NonNull;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.type.ISO8601Date;

import com.briterio.edition.model.database.repository.EditionDateRepository;

import java.text.ParseException;

/**
 * One day of the festival, from start_date to end_date (ISO 8601; a festival day runs past
 * midnight).
 */
@Entity(repositoryClass = EditionDateRepository.class)
public class EditionDate implements BaseEntity {

    @PrimaryKey
    @Column
    public int id;

    /** e.g. "Friday" */
    @Column
    public String name;

    /** e.g. "28" */
    @Column
    public String name_extra;

    /** e.g. "June 28" */
    @Column
    public String name_detail;

    @Column
    public String start_date;

    @Column
    public String end_date;

    /** the festival's time zone id, e.g. "Europe/Brussels" */
    @Column
    public String time_zone;

    @NonNull
    @Override
    public String getId() {
        // BaseEntity's getId() returns a String, so the int key is turned into its decimal form;
        // for example, 12 becomes "12".
        return String.valueOf(id);
    }

    public long getStartMillis() {
        return toMillis(start_date);
    }

    public long getEndMillis() {
        return toMillis(end_date);
    }

    public boolean hasEnded() {
        return getEndMillis() < System.currentTimeMillis();
    }

    private static long toMillis(String iso) {
        try {
            return ISO8601Date.ISO8601.toCalendar(iso).getTimeInMillis();
        } catch (ParseException | RuntimeException e) {
            // A ParseException or RuntimeException from the parser yields 0, the epoch, so an
            // end_date that fails to parse makes hasEnded() return true.
            return 0;
        }
    }
}
