/*
 * Contract for a track player: call create with a context before anything else, and destroy to
 * release it. Progress comes back through the OnProgressUpdate callback rather than as a return
 * value, and playback events go to the listener, which may be null.
 */
package com.briterio.musicplayer.player.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.player.service.MusicPlayerImplEvents;

public interface MusicPlayer {
    void create(@NonNull Context context);
    void destroy();
    int getDuration(@NonNull MusicTrack track);
    void play(@NonNull MusicTrack track);
    void pause();
    void seekTo(int progress);
    void resume();
    void getProgress(OnProgressUpdate progressUpdate);
    void setEventListener(@Nullable MusicPlayerImplEvents eventListener);
    void handleSpecialEvent(@NonNull String dataIdentifier);

    interface OnProgressUpdate {
        void onProgressUpdate(int currentPos);
    }
}
