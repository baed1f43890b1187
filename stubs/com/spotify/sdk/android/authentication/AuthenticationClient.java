/*
 * Stand-in for the Spotify Android SDK's sign-in (com.spotify.sdk.android.authentication), which
 * can't be had here: openLoginActivity starts LoginActivity, which signs the user in at once and
 * returns an authorization code, as Spotify's login would. Only the members the app calls.
 */
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;

public final class AuthenticationClient {

    private AuthenticationClient() {
    }

    public static void openLoginActivity(Activity activity, int requestCode, AuthenticationRequest request) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class)
                .putExtra(LoginActivity.EXTRA_CLIENT_ID, request.clientId), requestCode);
    }

    /**
     * The login's answer: its code, or ERROR when it was cancelled, or EMPTY without an answer.
     */
    public static AuthenticationResponse getResponse(int resultCode, Intent data) {
        if (data == null) return new AuthenticationResponse(AuthenticationResponse.Type.EMPTY, null);
        String code = data.getStringExtra(LoginActivity.EXTRA_CODE);
        if (resultCode != Activity.RESULT_OK || code == null) return new AuthenticationResponse(AuthenticationResponse.Type.ERROR, null);
        return new AuthenticationResponse(AuthenticationResponse.Type.CODE, code);
    }
}
