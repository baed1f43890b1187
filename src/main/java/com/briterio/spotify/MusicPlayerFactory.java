/*
 * Supplies the Spotify-backed player to the shared music player framework: getMusicPlayer builds a
 * new SpotifyMusicPlayerImpl on each call, the title comes from a string resource, and analytics
 * events use a fixed prefix.
 */
package com.briterio.spotify;

import android.content.Context;
import android.support.annotation.NonNull;

import com.briterio.musicplayer.MusicPlayerFactoryInterface;
import com.briterio.musicplayer.player.core.MusicPlayer;
import com.briterio.spotify.presenter.player.SpotifyMusicPlayerImpl;

public class MusicPlayerFactory implements MusicPlayerFactoryInterface {

    @Override
    public MusicPlayer getMusicPlayer(@NonNull  Context context) {
        return new SpotifyMusicPlayerImpl();
    }

    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(R.string.spotifyradio_title);
    }

    @Override
    public String getAnalyticsPrefix(@NonNull Context context) {
        return "spotify";
    }
}
