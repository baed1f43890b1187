/*
 * Stand-in for the Spotify Android SDK's player (com.spotify.sdk.android.player), a playback device
 * that can't be had here: it plays nothing aloud, but keeps what it is told (the track, playing or
 * paused, the position as time passes) and answers with the SDK's callbacks. Only the members the
 * app calls.
 */
package com.spotify.sdk.android.player;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class Spotify {

    private static final Map<Object, SpotifyPlayer> sPlayers = new HashMap<>();

    private Spotify() {
    }

    /**
     * The owner's player; it reports itself ready on the main thread.
     */
    public static synchronized SpotifyPlayer getPlayer(Config config, Object owner, final SpotifyPlayer.InitializationObserver observer) {
        final SpotifyPlayer player = new SpotifyPlayer(config);
        sPlayers.put(owner, player);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                observer.onInitialized(player);
            }
        });
        return player;
    }

    public static synchronized void destroyPlayer(Object owner) {
        SpotifyPlayer player = sPlayers.remove(owner);
        if (player != null) player.destroy();
    }
}
