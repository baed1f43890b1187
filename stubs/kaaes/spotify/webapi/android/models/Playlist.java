/*
 * A small replacement for the kaaes spotify-web-api-android library (kaaes.spotify.webapi.android),
 * which is not served: the calls the app makes, answered by the Spotify data set that the festival
 * API stand-in serves (stubs/com/briterio/festivalapi) at the app's Spotify setting, the system
 * property briterio.spotify_url (by default http://localhost:8980/spotify, as the resource
 * spotify_api_url says).
 */
package kaaes.spotify.webapi.android.models;

public class Playlist {
    public String id;
    public String name;
}
