package com.briterio.spotify.model.api;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The token swap service: it turns Spotify's authorization code into a session, and refreshes it.
 */
public interface IAuthService {

    @FormUrlEncoded
    @POST("/swap")
    void auth(@Field("application") String application, @Field("code") String code, Callback<AuthResponse> callback);

    @FormUrlEncoded
    @POST("/refresh")
    void refresh(@Field("application") String application, @Field("refresh_token") String refreshToken, Callback<AuthResponse> callback);
}
