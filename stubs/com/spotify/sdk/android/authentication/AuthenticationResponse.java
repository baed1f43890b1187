/*
 * Stand-in for the Spotify Android SDK's sign-in (com.spotify.sdk.android.authentication), which
 * can't be had here: openLoginActivity starts LoginActivity, which signs the user in at once and
 * returns an authorization code, as Spotify's login would. Only the members the app calls.
 */
package com.spotify.sdk.android.authentication;

public class AuthenticationResponse {

    public enum Type {
        CODE, TOKEN, ERROR, EMPTY
    }

    private final Type mType;
    private final String mCode;

    AuthenticationResponse(Type type, String code) {
        mType = type;
        mCode = code;
    }

    public Type getType() {
        return mType;
    }

    public String getCode() {
        return mCode;
    }
}
