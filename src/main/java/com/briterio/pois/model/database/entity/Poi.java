/*
 * ORM entity for a point of interest, stored through PoiRepository, with its Category loaded
 * lazily through category_id. The outline is kept in the database as the JSON string
 * serializedCoordinates. coordinatesList has no @Column, so it stays empty until
 * deserializeCoordinates is called with a Gson. getCacheFile names one PNG per POI and image kind
 * in the app's cache directory.
 */
package com.briterio.pois.model.database.entity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.ManyToOne;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.LazyEntity;
import co.selrania.android.orm.type.ImageSet;

import com.briterio.pois.model.database.repository.PoiRepository;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

/**
 * A point of interest on the festival grounds. Its outline (coordinatesList) and AR marker are
 * stored as JSON.
 */
@Entity(repositoryClass = PoiRepository.class)
public class Poi implements BaseEntity {

    @PrimaryKey
    @Column
    public int id;

    @Column
    public String name;

    @Column
    @Nullable
    public String near;

    @Column
    @Nullable
    public String category_id;

    @Column
    @Nullable
    public ImageSet list_image;

    @Column
    @Nullable
    public ImageSet back_ground_image;

    @Column
    @Nullable
    public ImageSet marker_image;

    @Column
    @Nullable
    public ImageSet overlay_image;

    @Column
    @Nullable
    public List<String> tags;

    /**
     * JSON list of LatLng; PoiRepository.cursorFindForMap treats both null and "[]" as no outline.
     */
    @Column
    public String serializedCoordinates;

    @Column
    @Nullable
    public String serializedArMarker;

    /**
     * Not a column: only deserializeCoordinates fills it.
     */
    @Nullable
    public List<LatLng> coordinatesList;

    /**
     * Not a column either, and no method in this class fills it from serializedArMarker.
     */
    @Nullable
    public Object arMarker;

    public String modified_at = "";
    public String deleted_at;

    /**
     * transient keeps the lazy reference out of Gson (de)serialization, which skips transient
     * fields by default.
     */
    @ManyToOne(mappedBy = "category_id")
    public transient LazyEntity<Category> category;

    @NonNull
    @Override
    public String getId() {
        return String.valueOf(id);
    }

    /**
     * Restores coordinatesList from serializedCoordinates.
     */
    public void deserializeCoordinates(@NonNull Gson gson) {
        // With no stored outline, the list is left as it was rather than cleared.
        if (serializedCoordinates != null) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // LatLng objects rather than generic maps.
            coordinatesList = gson.fromJson(serializedCoordinates, new TypeToken<List<LatLng>>() {
            }.getType());
        }
    }

    /**
     * Where this POI's image of the given kind ("marker", "overlay") is kept.
     */
    @Nullable
    public File getCacheFile(@NonNull Context context, @NonNull String kind) {
        // For id 12 and kind "marker" this gives poi_12_marker.png in the cache directory; the
        // file is neither created nor checked here.
        return new File(context.getCacheDir(), "poi_" + id + "_" + kind + ".png");
    }
}
