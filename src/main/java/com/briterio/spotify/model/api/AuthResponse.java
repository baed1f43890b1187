package com.briterio.spotify.model.api;

import android.text.TextUtils;

/**
 * A Spotify session from the token swap service: expires_in is in seconds, expires_at (set by the
 * app) in ms.
 */
public class AuthResponse {

    public String access_token;
    public long expires_in;
    public String token_type;
    public String refresh_token;
    public long expires_at;

    public boolean isValid() {
        return !TextUtils.isEmpty(access_token) && System.currentTimeMillis() < expires_at;
    }
}
