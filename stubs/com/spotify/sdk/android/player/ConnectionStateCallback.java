/*
 * Stand-in for the Spotify Android SDK's player (com.spotify.sdk.android.player), a playback device
 * that can't be had here: it plays nothing aloud, but keeps what it is told (the track, playing or
 * paused, the position as time passes) and answers with the SDK's callbacks. Only the members the
 * app calls.
 */
package com.spotify.sdk.android.player;

public interface ConnectionStateCallback {

    void onLoggedIn();

    void onLoggedOut();

    void onLoginFailed(Error error);

    void onTemporaryError();

    void onConnectionMessage(String message);
}
