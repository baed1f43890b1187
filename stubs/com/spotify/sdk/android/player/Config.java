/*
 * Stand-in for the Spotify Android SDK's player (com.spotify.sdk.android.player), a playback device
 * that can't be had here: it plays nothing aloud, but keeps what it is told (the track, playing or
 * paused, the position as time passes) and answers with the SDK's callbacks. Only the members the
 * app calls.
 */
package com.spotify.sdk.android.player;

import android.content.Context;

public class Config {

    final String oauthToken;
    final String clientId;

    public Config(Context context, String oauthToken, String clientId) {
        this.oauthToken = oauthToken;
        this.clientId = clientId;
    }
}
