/*
 * A text line that names the artist a recommendation was based on, or hides itself when there is
 * none.
 */
package com.briterio.spotify.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.briterio.spotify.R;

/**
 * The line under a Spotify recommendation card: the artist it was suggested for.
 */
public class SpotifyRecommendationDetailView extends TextView {

    public SpotifyRecommendationDetailView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSuggestionArtistName(@Nullable String artistName) {
        // A null name hides the view and also clears the text, so no earlier name stays behind.
        setVisibility(artistName == null ? GONE : VISIBLE);
        setText(artistName == null ? "" : getContext().getString(R.string.spotify_because_you_like, artistName));
    }
}
