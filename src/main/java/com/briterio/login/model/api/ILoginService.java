/*
 * Synchronous Retrofit calls for signing in, registering and refreshing a session. Each one blocks
 * the calling thread and returns an AccessToken, so callers must stay off the main thread.
 */
package com.briterio.login.model.api;

import com.briterio.login.model.model.AccessToken;
import com.briterio.login.model.model.LoginUser;
import com.briterio.login.model.model.RegistrationUser;

import retrofit.http.Body;
import retrofit.http.POST;

public interface ILoginService
{
    @POST("/auth/login")
    AccessToken login(@Body LoginUser user);

    @POST("/users")
    AccessToken register(@Body RegistrationUser user);

    @POST("/auth/refresh")
    AccessToken refresh(@Body AccessToken.RefreshToken refreshToken);
}
