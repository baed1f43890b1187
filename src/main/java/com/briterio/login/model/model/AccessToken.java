/*
 * Holds an OAuth-style token pair with lifetimes in seconds and a creation time in milliseconds,
 * and answers whether each token is still usable. save and load round-trip every field through
 * SharedPreferences under keys matching the field names.
 */
package com.briterio.login.model.model;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class AccessToken {

    public String access_token;
    public long expires_in;
    public String token_type;
    public String scope;
    public String refresh_token;
    public long refresh_token_expires_in;
    public long user_id;
    /**
     * Milliseconds since the epoch; expiry checks add the lifetimes converted from seconds to
     * this.
     */
    public long creationTimestamp;

    {
        // Runs on every construction, so a new token is stamped with the current time; load then
        // overwrites it with the stored value, or 0.
        creationTimestamp = System.currentTimeMillis();
    }

    public static class RefreshToken {
        public String refresh_token;

        @NonNull
        public static RefreshToken from(@NonNull AccessToken token) {
            RefreshToken refreshToken = new RefreshToken();
            refreshToken.refresh_token = token.refresh_token;
            return refreshToken;
        }
    }

    /**
     * True only when all four core fields are set; a token loaded from empty preferences gets the
     * null/0 defaults and reports false.
     */
    public boolean exists() {
        return access_token != null &&
                expires_in != 0 &&
                refresh_token != null &&
                refresh_token_expires_in != 0;
    }

    public boolean isValid() {
        // Example: created at 1,000,000 ms with expires_in 3600 gives an expiry of 4,600,000 ms,
        // valid until the clock passes that.
        return creationTimestamp + expires_in * 1000L > System.currentTimeMillis();
    }

    /**
     * refresh_token_expires_in is in seconds too.
     */
    public boolean isRefreshTokenValid() {
        return creationTimestamp + refresh_token_expires_in * 1000L > System.currentTimeMillis();
    }

    public long getExpirationDelta() {
        // Negative while the access token is valid and positive once it has expired; with the
        // example above, now = 5,000,000 gives 400,000.
        return System.currentTimeMillis() - (creationTimestamp + expires_in * 1000L);
    }

    public void save(@NonNull SharedPreferences prefs) {

        // commit writes synchronously, so a load right afterwards sees these values; its boolean
        // result is ignored.
        prefs.edit().putString("access_token", access_token)
                .putLong("expires_in", expires_in)
                .putString("token_type", token_type)
                .putString("scope", scope)
                .putString("refresh_token", refresh_token)
                .putLong("refresh_token_expires_in", refresh_token_expires_in)
                .putLong("user_id", user_id)
                .putLong("creationTimestamp", creationTimestamp)
                .commit();

    }

    @NonNull
    public static AccessToken load(@NonNull SharedPreferences prefs) {
        AccessToken accessToken = new AccessToken();

        accessToken.access_token = prefs.getString("access_token", null);
        accessToken.expires_in = prefs.getLong("expires_in", 0);
        accessToken.token_type = prefs.getString("token_type", null);
        accessToken.scope = prefs.getString("scope", null);
        accessToken.refresh_token = prefs.getString("refresh_token", null);
        accessToken.refresh_token_expires_in = prefs.getLong("refresh_token_expires_in", 0);
        accessToken.user_id = prefs.getLong("user_id", 0);
        accessToken.creationTimestamp = prefs.getLong("creationTimestamp", 0);

        return accessToken;
    }
}
