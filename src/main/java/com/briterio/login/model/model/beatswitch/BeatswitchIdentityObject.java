/*
 * Describes an identity token, its optional refresh token and its lifetime under hyphenated JSON
 * keys.
 */
package com.briterio.login.model.model.beatswitch;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class BeatswitchIdentityObject {

    @SerializedName("identity-provider")
    public String identityProvider = "facebook";

    @SerializedName("access-token")
    public String accessToken;

    @SerializedName("refresh-token")
    public String refreshToken;

    @SerializedName("expires-in")
    public long expiresIn;

    /**
     * The passed provider replaces the "facebook" default, so that default applies only if the
     * field is never set here.
     */
    public BeatswitchIdentityObject(@NonNull String accessToken, long expiresIn, @NonNull String identityProvider, String refreshToken) {

        this.identityProvider = identityProvider;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;

        // A null refresh token leaves the field null, which Gson omits by default.
        if (refreshToken != null) {
            this.refreshToken = refreshToken;
        }
    }
}
