package com.briterio.musicplayer.player.service;

/**
 * What a player implementation tells the service about its playback.
 */
public interface MusicPlayerImplEvents {

    void onStartPlaying();

    void onStopPlaying();

    void onCompletedPlaying();

    /** the streaming service refused to play (e.g. no premium account) */
    void onPlaybackDenied();
}
