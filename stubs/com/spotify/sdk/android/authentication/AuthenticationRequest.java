/*
 * Stand-in for the Spotify Android SDK's sign-in (com.spotify.sdk.android.authentication), which
 * can't be had here: openLoginActivity starts LoginActivity, which signs the user in at once and
 * returns an authorization code, as Spotify's login would. Only the members the app calls.
 */
package com.spotify.sdk.android.authentication;

public class AuthenticationRequest {

    final String clientId;
    final String redirectUri;

    AuthenticationRequest(String clientId, String redirectUri) {
        this.clientId = clientId;
        this.redirectUri = redirectUri;
    }

    public static class Builder {
        private final String mClientId;
        private final String mRedirectUri;

        public Builder(String clientId, AuthenticationResponse.Type type, String redirectUri) {
            mClientId = clientId;
            mRedirectUri = redirectUri;
        }

        public Builder setScopes(String[] scopes) {
            return this;
        }

        public Builder setShowDialog(boolean showDialog) {
            return this;
        }

        public AuthenticationRequest build() {
            return new AuthenticationRequest(mClientId, mRedirectUri);
        }
    }
}
