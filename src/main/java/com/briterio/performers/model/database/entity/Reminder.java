/*
 * Persistent reminder record that the ORM stores through ReminderRepository. It ties an artist and
 * one of that artist's performances to a point in time, and getId exposes the integer key as a
 * string.
 */
package com.briterio.performers.model.database.entity;

import android.support.annotation.NonNull;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

import com.briterio.performers.model.database.repository.ReminderRepository;

/**
 * A reminder of a favourite artist's performance; target_timestamp is the performance's start.
 */
@Entity(repositoryClass = ReminderRepository.class)
public class Reminder implements BaseEntity {

    /**
     * The database generates this key on insert; the caller does not set it.
     */
    @PrimaryKey(generate = true)
    @Column
    public int id;

    @Column
    public int artist_id;

    @Column
    public int performance_id;

    /**
     * This is a millisecond-style long, but no conversion is done here.
     */
    @Column
    public long target_timestamp;

    @NonNull
    @Override
    public String getId() {
        return String.valueOf(id);
    }
}
