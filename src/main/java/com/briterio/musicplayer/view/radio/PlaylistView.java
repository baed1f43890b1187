/*
 * Lists the radio's tracks as one text row each and reports a tapped track. setTracks rebuilds the
 * rows in array order and setSelectedTrack recolours them by index, so both rely on row i showing
 * track i.
 */
package com.briterio.musicplayer.view.radio;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.R;

/**
 * The radio's playlist, the playing track marked; a tap picks a track.
 */
public class PlaylistView extends LinearLayout {

    public interface EventsListener {
        void onTrackSelected(@NonNull MusicTrack track);
    }

    @Nullable
    private EventsListener mEventsListener;
    /**
     * Empty until setTracks is called, so marking a track before then does nothing.
     */
    private MusicTrack[] mTracks = new MusicTrack[0];

    public PlaylistView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setEventsListener(@Nullable EventsListener listener) {
        mEventsListener = listener;
    }

    public void setTracks(@NonNull MusicTrack[] tracks) {
        mTracks = tracks;
        removeAllViews();
        for (final MusicTrack track : tracks) {
            // Inflated against this view to get its layout params, but added explicitly below.
            TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.musicplayer_view_playlist_track, this, false);
            // Artist "A" and title "B" read "A – B".
            row.setText(track.artist_name + " – " + track.title);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so a listener set after the rows exist
                    // still applies.
                    if (mEventsListener != null) mEventsListener.onTrackSelected(track);
                }
            });
            addView(row);
        }
    }

    public void setSelectedTrack(@Nullable MusicTrack selected) {
        // No views may be added besides the rows. The matching row gets the brand colour, all
        // others get the dark text colour, and null marks none.
        for (int i = 0; i < mTracks.length; i++) {
            ((TextView) getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(),
                    mTracks[i].equals(selected) ? R.color.main_brand_color : R.color.text_dark));
        }
    }
}
