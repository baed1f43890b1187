package com.briterio.base.model.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A track of an artist or of a playlist. Serializable, as it travels in intents; two copies of a
 * track are equal.
 */
public class MusicTrack implements Serializable {

    public String title;
    public String artist_name;
    public String image_url;
    /** url of a preview to stream */
    public String preview;
    /** the track in Spotify */
    public String streaming_uri;
    /** ms */
    public int duration;
    public String artist_spotify_id;
    public String artist_deezer_id;

    /**
     * A track can be played and shown when it has a title and something to play.
     */
    public boolean isComplete() {
        return !TextUtils.isEmpty(title) && (!TextUtils.isEmpty(preview) || !TextUtils.isEmpty(streaming_uri));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MusicTrack)) return false;
        MusicTrack other = (MusicTrack) o;
        return TextUtils.equals(title, other.title) && TextUtils.equals(artist_name, other.artist_name)
                && TextUtils.equals(preview, other.preview) && TextUtils.equals(streaming_uri, other.streaming_uri);
    }

    @Override
    public int hashCode() {
        return (title + "|" + artist_name + "|" + preview + "|" + streaming_uri).hashCode();
    }
}
