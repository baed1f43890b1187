/*
 * Stand-in for the Spotify Android SDK's player (com.spotify.sdk.android.player), a playback device
 * that can't be had here: it plays nothing aloud, but keeps what it is told (the track, playing or
 * paused, the position as time passes) and answers with the SDK's callbacks. Only the members the
 * app calls.
 */
package com.spotify.sdk.android.player;

public interface Player {

    interface OperationCallback {
        void onSuccess();

        void onError(Error error);
    }

    interface NotificationCallback {
        void onPlaybackEvent(PlayerEvent event);

        void onPlaybackError(Error error);
    }

    void playUri(OperationCallback callback, String uri, int index, int positionMs);

    void pause(OperationCallback callback);

    void resume(OperationCallback callback);

    void seekToPosition(OperationCallback callback, int positionMs);

    PlaybackState getPlaybackState();

    boolean logout();

    void destroy();
}
