package com.briterio.edition.model.database.entity;

import android.support.annotation.Nullable;

import com.briterio.base.model.model.Playlist;

import java.util.ArrayList;

/**
 * The current edition of the festival, as the API sends it.
 */
public class Edition {

    /** ISO 8601 */
    public String start_date;

    public ArrayList<EditionDate> dates = new ArrayList<>();

    @Nullable
    public String partner_uri;

    /** url of the festival map image; none when the edition has no map */
    @Nullable
    public String static_map_image;

    /** css colour around the map image */
    @Nullable
    public String static_map_bg_color;

    @Nullable
    public Playlist playlist;
}
