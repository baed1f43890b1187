/*
 * ORM entity for a POI category, stored through CategoryRepository and referred to by
 * Poi.category_id. modified_at and deleted_at carry no @Column annotation, unlike the other
 * fields.
 */
package com.briterio.pois.model.database.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

import com.briterio.pois.model.database.repository.CategoryRepository;

/**
 * A kind of POI. fixed_id picks its thumbnail, img_thumbs_poi_[fixed_id]_big.
 */
@Entity(repositoryClass = CategoryRepository.class)
public class Category implements BaseEntity {

    @PrimaryKey
    @Column
    public int id;

    @Column
    public String name;

    /**
     * This value, not id, selects the thumbnail named in the class comment: fixed_id 3 gives
     * img_thumbs_poi_3_big.
     */
    @Column
    public int fixed_id;

    @Column
    @Nullable
    public String color;

    @Column
    @Nullable
    public String strokeColor;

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
