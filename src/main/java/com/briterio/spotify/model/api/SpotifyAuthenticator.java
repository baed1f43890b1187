/*
 * Handles Spotify sign-in with the authorization-code flow and keeps the resulting tokens in the
 * private SpotifyAuth preferences. startLogin either reports an existing valid session, refreshes
 * with a stored refresh token, or opens the Spotify login activity. The host activity must forward
 * its result to onActivityResult, which sends the returned code to the auth service through
 * offerCode. Token exchange and refresh both stamp an absolute expiry, persist the response
 * through saveResponse and update the logged-in flag in UserPreferences. mAuthResponse is the
 * in-memory copy that every check reads, and it is null when nothing usable is stored.
 */
package com.briterio.spotify.model.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.briterio.base.CoreApp;
import com.briterio.base.model.preferences.UserPreferences;
import com.briterio.musicplayer.player.service.MusicPlayerCommands;
import com.jakewharton.retrofit.Ok3Client;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;

import okhttp3.OkHttpClient;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SpotifyAuthenticator {

    public interface AuthenticationListener {
        void onAuthenticated();
        void onError();
    }

    @NonNull
    public static SpotifyAuthenticator from(@NonNull Context context, @NonNull String application,@NonNull String clientId, @NonNull String redirectUri ) {
        return new SpotifyAuthenticator(context, application, clientId, redirectUri);
    }

    /**
     * Tags the login activity request so onActivityResult can recognise its own result.
     */
    private static final int REQUEST_CODE = 57071;



    private Context mContext;
    private String mApplication;
    private String mClientId;
    private String mRedirectUri;
    private IAuthService mIAuthService;
    /**
     * Set by startLogin and read later, when the login activity result arrives in
     * onActivityResult.
     */
    private AuthenticationListener mLoginAuthenticationListener;
    private AuthResponse mAuthResponse;

    private SpotifyAuthenticator(@NonNull Context context, @NonNull String application,@NonNull String clientId, @NonNull String redirectUri ) {
        mContext = context;
        mApplication = application;
        mClientId = clientId;
        mRedirectUri = redirectUri;

        buildRestAdapter();
        loadResponse();
    }

    /**
     * Builds the Retrofit client for IAuthService on an OkHttp client that carries the app's
     * interceptors, pointed at the URL from CoreApp.getSpotifyApiUrl.
     */
    private void buildRestAdapter() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder = CoreApp.from(mContext).addInterceptors(builder);

        mIAuthService = new RestAdapter.Builder()
                .setClient(new Ok3Client(builder.build()))
                .setEndpoint(CoreApp.from(mContext).getSpotifyApiUrl())
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(String message) {
                        android.util.Log.d("RF", message);
                    }
                })
                .build()
                .create(IAuthService.class);
    }

    /**
     * Restores the saved tokens and reads missing keys as null or 0. When neither an access token
     * nor a refresh token is stored, the response is set to null, which makes isAuthenticated and
     * canRefresh false and shouldLogin true.
     */
    private void loadResponse() {
        SharedPreferences sharedPrefs = mContext.getSharedPreferences("SpotifyAuth", Context.MODE_PRIVATE);

        mAuthResponse = new AuthResponse();
        mAuthResponse.access_token = sharedPrefs.getString("access_token", null);
        mAuthResponse.expires_in = sharedPrefs.getLong("expires_in", 0);
        mAuthResponse.token_type = sharedPrefs.getString("token_type", null);
        mAuthResponse.refresh_token = sharedPrefs.getString("refresh_token", null);
        mAuthResponse.expires_at = sharedPrefs.getLong("expires_at", 0);


        if( TextUtils.isEmpty(mAuthResponse.access_token) && TextUtils.isEmpty(mAuthResponse.refresh_token))
            mAuthResponse = null;
    }


    /**
     * Replaces the in-memory response and writes every field, including expires_at, so
     * loadResponse can restore it after a restart; apply() writes asynchronously.
     */
    private void saveResponse(@NonNull AuthResponse response) {
        mAuthResponse = response;
        SharedPreferences sharedPrefs = mContext.getSharedPreferences("SpotifyAuth", Context.MODE_PRIVATE);
        sharedPrefs.edit()
                .putString("access_token", mAuthResponse.access_token)
                .putLong("expires_in", mAuthResponse.expires_in)
                .putString("token_type", mAuthResponse.token_type)
                .putString("refresh_token", mAuthResponse.refresh_token)
                .putLong("expires_at", mAuthResponse.expires_at)
                .apply();
    }

    private void clearResponse() {
        mAuthResponse = null;
        SharedPreferences sharedPrefs = mContext.getSharedPreferences("SpotifyAuth", Context.MODE_PRIVATE);
        // Clears the whole SpotifyAuth preferences file, not just the token keys.
        sharedPrefs.edit().clear().apply();
    }

    private void offerCode(@NonNull String code, @NonNull final AuthenticationListener listener) {
        mIAuthService.auth(mApplication, code, new Callback<AuthResponse>() {
            @Override
            public void success(AuthResponse authResponse, Response response) {
                // expires_in is in seconds and currentTimeMillis is in milliseconds, so 3600 gives
                // an expiry one hour from now, stored as an absolute time.
                authResponse.expires_at = System.currentTimeMillis() + (authResponse.expires_in * 1000);
                saveResponse(authResponse);
                UserPreferences.setSpotifyLoggedIn(mContext, true);


                // try and log in into beatswitch
                if (CoreApp.from(mContext).isBeatswitchApp()) {
                    // Hands the fresh tokens and their expiry to CoreApp.getWidget for the login
                    // widget, under the platform name spotify.
                    Bundle data = new Bundle();
                    data.putString("platform", "spotify");
                    data.putString("accessToken", authResponse.access_token);
                    data.putLong("expiresAt", authResponse.expires_at);
                    data.putString("refreshToken", authResponse.refresh_token);
                    CoreApp.from(mContext).getWidget(mContext, "com.briterio.login", "beatswitchsendaccesstoken", null, data);
                }

                listener.onAuthenticated();
            }

            @Override
            public void failure(RetrofitError error) {
                listener.onError();
            }
        });
    }

    private void doLogin(@NonNull  Activity activity) {
        // Requests an authorization code rather than a token, so the code must be exchanged
        // through offerCode; isBeatswitchApp selects the wider scope list.
        AuthenticationRequest.Builder authRequestBuilder = new AuthenticationRequest.Builder(mClientId, AuthenticationResponse.Type.CODE, mRedirectUri);

        if (CoreApp.from(activity).isBeatswitchApp()) {
            authRequestBuilder.setScopes(new String[]{"user-read-private", "streaming", "playlist-modify-public", "user-follow-read", "user-library-read", "user-read-birthdate", "user-read-email", "user-top-read"});
        } else {
            authRequestBuilder.setScopes(new String[]{"user-read-private", "streaming", "playlist-modify-public", "user-follow-read"});
        }

        // Shows the login dialog every time, even if the user approved the app before.
        authRequestBuilder.setShowDialog(true);
        AuthenticationRequest authRequest = authRequestBuilder.build();

        AuthenticationClient.openLoginActivity(activity, REQUEST_CODE, authRequest);
    }

    /**
     * True only when there is neither a valid session nor a stored refresh token.
     */
    public boolean shouldLogin() {
        if( isAuthenticated() ) return false;
        if( canRefresh() ) return false;
        return true;
    }

    /**
     * Stores the listener for the later activity result, then takes the cheapest path. A valid
     * session reports success at once, and having no tokens at all opens the login activity.
     * Otherwise a refresh is tried, and the login activity opens if it fails.
     */
    public void startLogin(@NonNull final Activity activity, @NonNull AuthenticationListener listener) {
        mLoginAuthenticationListener = listener;

        if( isAuthenticated() ) {
            listener.onAuthenticated();
            return;
        }

        if( shouldLogin() ) {
            doLogin(activity);
            return;
        }


        refreshSession(new AuthenticationListener() {
            @Override
            public void onAuthenticated() {
                UserPreferences.setSpotifyLoggedIn(mContext, true);
                mLoginAuthenticationListener.onAuthenticated();
            }

            @Override
            public void onError() {
                UserPreferences.setSpotifyLoggedIn(mContext, false);
                doLogin(activity);
            }
        });
    }

    /**
     * put this in your onActivityResult and return true if it returned true
     * @return true if handled, false if not
     */

    public boolean onActivityResult(int requestCode, int resultCode, Intent data ) {
        // A CODE response starts the asynchronous exchange and returns true. Any other response
        // type for this request reports onError to the stored listener, if one is set, and still
        // returns false.
        if (requestCode == REQUEST_CODE) {
            AuthenticationResponse response = AuthenticationClient.getResponse(resultCode, data);
            if (response.getType() == AuthenticationResponse.Type.CODE) {
                offerCode(response.getCode(), mLoginAuthenticationListener);
                return true;
            }
            else {
                if(mLoginAuthenticationListener!=null) mLoginAuthenticationListener.onError();
            }
        }
        return false;
    }


    public boolean canRefresh() {
        return mAuthResponse != null && !TextUtils.isEmpty(mAuthResponse.refresh_token);
    }

    public void refreshSession(@NonNull final AuthenticationListener listener) {
        // Without a refresh token no request is made and the listener fails at once.
        if( mAuthResponse == null || TextUtils.isEmpty(mAuthResponse.refresh_token)) {
            UserPreferences.setSpotifyLoggedIn(mContext, false);
            listener.onError();
            return;
        }

        mIAuthService.refresh(mApplication, mAuthResponse.refresh_token, new Callback<AuthResponse>() {
            @Override
            public void success(AuthResponse authResponse, Response response) {
                authResponse.expires_at = System.currentTimeMillis() + (authResponse.expires_in * 1000);
                // The refresh reply may omit a refresh token; keeping the old one lets later
                // refreshes keep working.
                if( TextUtils.isEmpty(authResponse.refresh_token))
                    authResponse.refresh_token = mAuthResponse.refresh_token;

                saveResponse(authResponse);
                listener.onAuthenticated();
                UserPreferences.setSpotifyLoggedIn(mContext, true);
            }

            @Override
            public void failure(RetrofitError error) {
                UserPreferences.setSpotifyLoggedIn(mContext, false);
                listener.onError();
            }
        });
    }

    /**
     * Validity itself is decided by AuthResponse.isValid.
     */
    public boolean isAuthenticated() {
        return mAuthResponse != null && mAuthResponse.isValid();
    }

    /**
     * Returns null when no tokens are loaded. The token is returned without a validity check, so
     * check isAuthenticated or refresh first.
     */
    public String getAccessToken() {
        if( mAuthResponse == null ) return null;
        return mAuthResponse.access_token;
    }

    /**
     * Marks the user logged out, asks MusicPlayerCommands to log out of Spotify, then deletes the
     * stored tokens, after which shouldLogin returns true.
     */
    public void logout() {
        UserPreferences.setSpotifyLoggedIn(mContext, false);
        MusicPlayerCommands.logoutSpotify(mContext);
        clearResponse();
    }
}
