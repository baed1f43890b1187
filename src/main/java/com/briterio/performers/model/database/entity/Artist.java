package com.briterio.performers.model.database.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.type.ImageSet;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.performers.model.database.repository.ArtistRepository;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * An artist of the line-up, as the API sends it with its performances and tracks. The tracks are
 * stored as tracks_json; an artist read from the database gets its performances from the
 * Performance table.
 */
@Entity(repositoryClass = ArtistRepository.class)
public class Artist implements BaseEntity {

    @PrimaryKey
    @Column
    public int id;

    @Column
    public String name;

    @Column
    @Nullable
    public ImageSet lineup_image;

    @Column
    @Nullable
    public String tracks_json;

    @Column
    @Nullable
    public String website;

    @Column
    @Nullable
    public String twitter;

    @Column
    @Nullable
    public String facebook;

    @Column
    @Nullable
    public String spotify_artist_id;

    @Column
    @Nullable
    public String deezer_artist_id;

    @Column
    @Nullable
    public List<Integer> related_artists;

    public String modified_at = "";
    public String deleted_at;

    @Nullable
    public List<Performance> performances;

    @Nullable
    public List<MusicTrack> tracks;

    @NonNull
    @Override
    public String getId() {
        return String.valueOf(id);
    }

    /**
     * Restores the tracks from tracks_json.
     */
    public void deserialise(@NonNull Gson gson) {
        if (tracks_json != null) {
            tracks = gson.fromJson(tracks_json, new TypeToken<List<MusicTrack>>() {
            }.getType());
        }
    }

    /**
     * A headliner tops the line-up order: one of its performances has priority 1.
     */
    public boolean guessIfHeadliner() {
        if (performances != null) {
            for (Performance performance : performances) {
                if (performance.priority == 1) return true;
            }
        }
        return false;
    }
}
