/*
 * Wraps Spotify Web API calls for three jobs: following a playlist given by its URI, building or
 * refreshing a playlist from the tracks of the user's favourite artists, and listing the artists
 * the user follows. Each public method first copies the current access token from the
 * SpotifyClient authenticator onto the shared SpotifyApi, so onCreate must have run before any of
 * them. Failures are logged and turned into false or an empty list rather than thrown. The
 * playlist id is kept in UserPreferences, so later calls replace the tracks of the same playlist,
 * and a new playlist is created when no id is stored or replacing fails.
 */
package com.briterio.spotify.model.playlists;

import android.content.Context;
import android.support.annotation.NonNull;

import co.selrania.android.collections.collections.observable.CursorCollection;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;
import co.selrania.android.utils.StringUtils;

import com.briterio.base.model.api.Api;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.base.model.preferences.UserPreferences;
import com.briterio.base.model.provider.DataProvider;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.spotify.R;
import com.briterio.spotify.model.SpotifyClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kaaes.spotify.webapi.android.SpotifyApi;
import kaaes.spotify.webapi.android.models.ArtistsCursorPager;
import kaaes.spotify.webapi.android.models.Playlist;
import kaaes.spotify.webapi.android.models.PlaylistFollowPrivacy;
import kaaes.spotify.webapi.android.models.UserPrivate;

public class SpotifyApiManager extends DataProvider {

	/**
	 * Created in onCreate; every public method resets its access token before use, so a token
	 * renewed by the authenticator is picked up on each call.
	 */
	private SpotifyApi mSpotifyApi;

	@Override public void onCreate ( @NonNull Context context ) {

		super.onCreate ( context );

		this.mSpotifyApi = new SpotifyApi ();
	}

	//region [ Public API ]
	//----------------------------------------------------------------------------------------------

	public boolean followFestivalPlaylist ( @NonNull String playlistUri ) {

		try {

			String token = SpotifyClient.from ( getContext () ).getAuthenticator ().getAccessToken ();
			this.mSpotifyApi.setAccessToken ( token );

			this.mSpotifyApi.getService ().getMe ();

			// For "spotify:user:abc:playlist:xyz", uriParts[2] is "abc" (the owner) and the last
			// part is "xyz" (the playlist id); a URI with fewer than three parts throws here, and
			// the catch below turns that into false.
			String[] uriParts = playlistUri.split ( ":" );

			PlaylistFollowPrivacy privacy = new PlaylistFollowPrivacy ();
			privacy.is_public = true;

			this.mSpotifyApi.getService ().followPlaylist ( uriParts[ 2 ], uriParts[ uriParts.length - 1 ], privacy );

			// True means every service call returned without throwing.
			return true;

		} catch ( Exception ex ) {

			ServiceProvider.get ( LoggingService.class )
				.log ( ex );
		}

		return false;
	}

	public boolean createFestivalPlaylist () {

		// The "%@" placeholder in the title resource is replaced by the app name, so a title of
		// "%@ mix" becomes "<app name> mix".
		String playlistName = getContext ().getString ( R.string.playlist_title )
			.replace ( "%@", getContext ().getString ( R.string.app_name ) );

		try {

			// Set the access token
			String token = SpotifyClient.from ( getContext () ).getAuthenticator ().getAccessToken ();
			this.mSpotifyApi.setAccessToken ( token );

			// Get current user
			UserPrivate user = this.mSpotifyApi.getService ().getMe ();
			// An id stored by an earlier successful run decides between replacing tracks and
			// creating a new playlist.
			String playlistId = UserPreferences.getSpotifyPlaylist ( getContext () );

			// These parameters are used only when a playlist has to be created.
			Map< String, Object > params = new HashMap<> ();

			// Create parameters
			params.put ( "name", playlistName );
			params.put ( "public", true );

			// A set, so a track listed under two favourite artists is stored once.
			Set< String > tracksToStore = new HashSet<> ();

			// Get all tracks of the favorite artists and deserialize them
			CursorCollection< Artist > favoriteArtists = DataProviders.from ( getContext () )
				.get ( FavoritesDataProvider.class ).getFavoriteArtists ();

			for ( Artist artist : favoriteArtists ) {

				// Fills the artist's track list from its serialised form with the shared Gson;
				// artists that end up with no tracks are skipped.
				artist.deserialise ( Api.getGson () );

				if ( artist.tracks == null ) {
					continue;
				}

				for ( MusicTrack track : artist.tracks ) {
					// Builds the full track URI from the bare id, e.g. "abc" becomes
					// "spotify:track:abc", the same form the player uses.
					tracksToStore.add ( "spotify:track:" + track.streaming_uri );
				}
			}
			favoriteArtists.close ();

			if ( playlistId != null ) {

				// Any failure while replacing tracks in the stored playlist falls back to creating
				// a fresh playlist and storing its id.
				try {

					this.replaceTracks ( user.id, playlistId, tracksToStore );

				} catch ( Exception ex ) {

					ex.printStackTrace ();

					// Try to create the playlist and add tracks to it
					Playlist playlist = this.mSpotifyApi.getService ().createPlaylist ( user.id, params );
					this.addTracks ( user.id, playlist.id, tracksToStore );

					UserPreferences.setSpotifyPlaylist ( getContext (), playlist.id );
				}

			} else {

				// Create a new playlist and add tracks to it
				Playlist playlist = this.mSpotifyApi.getService ().createPlaylist ( user.id, params );
				this.addTracks ( user.id, playlist.id, tracksToStore );

				// The id is stored only after its tracks were added without an exception.
				UserPreferences.setSpotifyPlaylist ( getContext (), playlist.id );
			}

			return true;

		} catch ( Exception ex ) {

			ServiceProvider.get ( LoggingService.class )
				.log ( ex );
		}

		return false;
	}

	private void addTracks ( @NonNull String userId, @NonNull String playlistId, @NonNull Set< String > uris ) {

		Map< String, Object > queryParameters = new HashMap<> ();
		// All track URIs go into the "uris" query parameter of a single request.
		queryParameters.put ( "uris", uris );

		this.mSpotifyApi.getService ().addTracksToPlaylist ( userId, playlistId, null, queryParameters );
	}

	private void replaceTracks ( @NonNull String userId, @NonNull String playlistId, @NonNull Set< String > uris ) {

		// implode joins the URIs with commas, e.g. {"spotify:track:a", "spotify:track:b"} becomes
		// "spotify:track:a,spotify:track:b"; the order follows HashSet iteration, not the order
		// the tracks were collected.
		this.mSpotifyApi.getService ()
			.replaceTracksInPlaylist ( userId, playlistId, StringUtils.implode ( uris, ",", null, null ), "" );
	}

	@NonNull
	public List< String > fetchFollowedArtists () {

		try {

			String token = SpotifyClient.from ( getContext () ).getAuthenticator ().getAccessToken ();
			this.mSpotifyApi.setAccessToken ( token );

			// Reads the items of the one page this call returns; the pager's cursor is not
			// followed.
			ArtistsCursorPager pager = this.mSpotifyApi.getService ().getFollowedArtists ();
			List< String > artistIds = new ArrayList< String > ();
			for ( kaaes.spotify.webapi.android.models.Artist artist : pager.artists.items ) {
				artistIds.add ( artist.id );
			}

			return artistIds;

		} catch ( Exception ex ) {

			ServiceProvider.get ( LoggingService.class )
				.log ( ex );
		}

		// An error and having no followed artists both yield an empty list, so callers cannot tell
		// them apart.
		return Collections.emptyList ();
	}
	//----------------------------------------------------------------------------------------------
}
