package com.briterio.musicplayer.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.briterio.base.model.model.MusicTrack;

/**
 * A view that shows the player's track and state and has its controls. Times are in ms.
 */
public interface MusicPlayerControls {

    interface EventsListener {
        void onPrev();

        void onNext();

        void onPlay();

        void seekTo(int progress);

        void onPause();
    }

    void setProgress(int progress);

    void setDuration(int duration);

    void setEventsListener(@Nullable EventsListener listener);

    void bind(@NonNull MusicTrack track);

    void showPlaying(boolean playing);
}
