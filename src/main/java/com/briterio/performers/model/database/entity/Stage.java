/*
 * ORM entity for a stage, stored through StageRepository, with a name, a colour and a priority.
 * Its key is supplied with the data rather than generated, and getId returns it as a string.
 */
package com.briterio.performers.model.database.entity;

import android.support.annotation.NonNull;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

import com.briterio.performers.model.database.repository.StageRepository;

@Entity(repositoryClass = StageRepository.class)
public class Stage implements BaseEntity {

    @PrimaryKey
    @Column
    public int id;

    /**
     * Starts as the empty string, so a freshly constructed Stage has a non-null name.
     */
    @Column
    public String name = "";

    /** #rrggbb */
    @Column
    public String color;

    @Column
    public int priority;

    @NonNull
    @Override
    public String getId() {
        return String.valueOf(id);
    }
}
