/*
 * A small replacement for the kaaes spotify-web-api-android library (kaaes.spotify.webapi.android),
 * which is not served: the calls the app makes, answered by the Spotify data set that the festival
 * API stand-in serves (stubs/com/briterio/festivalapi) at the app's Spotify setting, the system
 * property briterio.spotify_url (by default http://localhost:8980/spotify, as the resource
 * spotify_api_url says).
 */
package kaaes.spotify.webapi.android;

import java.util.Map;

import kaaes.spotify.webapi.android.models.ArtistsCursorPager;
import kaaes.spotify.webapi.android.models.Playlist;
import kaaes.spotify.webapi.android.models.PlaylistFollowPrivacy;
import kaaes.spotify.webapi.android.models.UserPrivate;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface SpotifyService {

    @GET("/me")
    UserPrivate getMe();

    @PUT("/users/{owner_id}/playlists/{playlist_id}/followers")
    Response followPlaylist(@Path("owner_id") String ownerId, @Path("playlist_id") String playlistId, @Body PlaylistFollowPrivacy privacy);

    @POST("/users/{user_id}/playlists")
    Playlist createPlaylist(@Path("user_id") String userId, @Body Map<String, Object> body);

    @POST("/users/{user_id}/playlists/{playlist_id}/tracks")
    Response addTracksToPlaylist(@Path("user_id") String userId, @Path("playlist_id") String playlistId,
                                 @QueryMap Map<String, Object> queryParameters, @Body Map<String, Object> body);

    @PUT("/users/{user_id}/playlists/{playlist_id}/tracks")
    Response replaceTracksInPlaylist(@Path("user_id") String userId, @Path("playlist_id") String playlistId,
                                     @Query("uris") String trackUris, @Body Object body);

    @GET("/me/following?type=artist")
    ArtistsCursorPager getFollowedArtists();
}
