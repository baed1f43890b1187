/*
 * ORM entity for one practical item, stored through PracticalRepository, which sorts items by
 * priority and then title. modified_at and deleted_at have no @Column; PracticalDataProvider.sync
 * reads them from API records to choose between delete and add-or-update.
 */
package com.briterio.practical.model.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

import com.briterio.practical.model.repository.PracticalRepository;

/**
 * A piece of practical information, such as opening hours or how to get there.
 */
@Entity(repositoryClass = PracticalRepository.class)
public class Practical implements BaseEntity {

    @PrimaryKey
    @Column
    public int id;

    @Column
    public String title;

    @Column
    @Nullable
    public String body;

    /**
     * Lower values sort first in both PracticalRepository queries.
     */
    @Column
    public int priority;

    /**
     * Starts empty rather than null.
     */
    public String modified_at = "";
    public String deleted_at;

    @NonNull
    @Override
    public String getId() {
        return String.valueOf(id);
    }
}
