/*
 * A small replacement for the kaaes spotify-web-api-android library (kaaes.spotify.webapi.android),
 * which is not served: the calls the app makes, answered by the Spotify data set that the festival
 * API stand-in serves (stubs/com/briterio/festivalapi) at the app's Spotify setting, the system
 * property briterio.spotify_url (by default http://localhost:8980/spotify, as the resource
 * spotify_api_url says).
 */
package kaaes.spotify.webapi.android;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class SpotifyApi {

    private String mAccessToken;
    private final SpotifyService mService;

    public SpotifyApi() {
        mService = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("briterio.spotify_url", "http://localhost:8980/spotify") + "/v1")
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        if (mAccessToken != null) request.addHeader("Authorization", "Bearer " + mAccessToken);
                    }
                })
                .build()
                .create(SpotifyService.class);
    }

    public SpotifyApi setAccessToken(String accessToken) {
        mAccessToken = accessToken;
        return this;
    }

    public SpotifyService getService() {
        return mService;
    }
}
