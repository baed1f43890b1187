/*
 * Supplies a music player, together with its display title and analytics prefix, each resolved
 * from a Context.
 */
package com.briterio.musicplayer;

import android.content.Context;
import android.support.annotation.NonNull;

import com.briterio.musicplayer.player.core.MusicPlayer;

public interface MusicPlayerFactoryInterface {


    MusicPlayer getMusicPlayer(@NonNull Context context);

    String getTitle(@NonNull Context context);

    String getAnalyticsPrefix(@NonNull Context context);
}
