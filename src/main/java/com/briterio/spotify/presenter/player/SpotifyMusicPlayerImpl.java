/*
 * Implements the app's MusicPlayer on top of the Spotify Android SDK player. create builds a
 * player from the authenticator's access token and client id; initialisation is asynchronous, and
 * only once it succeeds is this object registered for connection and playback callbacks. play and
 * resume turn a track's streaming_uri into a "spotify:track:" URI and, when the call throws,
 * rebuild the player and try once more. play, resume and pause report to the listener through the
 * publish helpers, and the SDK's track-delivered event is reported as completion. A logout command
 * pauses the player and logs it out.
 */
package com.briterio.spotify.presenter.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.player.core.MusicPlayer;
import com.briterio.musicplayer.player.service.MusicPlayerImplEvents;
import com.briterio.spotify.model.SpotifyClient;
import com.spotify.sdk.android.player.Config;
import com.spotify.sdk.android.player.ConnectionStateCallback;
import com.spotify.sdk.android.player.Error;
import com.spotify.sdk.android.player.Player;
import com.spotify.sdk.android.player.PlayerEvent;
import com.spotify.sdk.android.player.Spotify;
import com.spotify.sdk.android.player.SpotifyPlayer;

public class SpotifyMusicPlayerImpl implements MusicPlayer, Player.NotificationCallback,
                                               ConnectionStateCallback {

	private Context mContext;
	private MusicPlayerImplEvents mListener;
	/**
	 * Last URI handed to playUri; resume needs it to restart playback when the player has to be
	 * rebuilt.
	 */
	private String mCurrentTrack;
	private boolean mPlayerReady = false;
	private Player mPlayer;
	@SuppressWarnings ( "FieldCanBeLocal" )
	private Player.OperationCallback mEmptyOperationCallback = new Player.OperationCallback () {
		@Override public void onSuccess () {
		}

		@Override public void onError ( Error error ) {
		}
	};

	@Override public void create ( @NonNull Context context ) {

		// We should use the application context to avoid mem leaks
		this.mContext = context.getApplicationContext ();

		SpotifyClient client = SpotifyClient.from ( context );

		// Any earlier player is disposed of before a new one is requested, so a repeated create
		// does not keep the old player alive in this field.
		if ( this.mPlayer != null ) {

			// Destroy the player
			this.mPlayer.destroy ();
			this.mPlayer = null;
		}

		this.mPlayerReady = false;

		// The Config takes the access token current at this moment, so recreating the player picks
		// up a renewed token.
		this.mPlayer = Spotify.getPlayer ( new Config ( context, client.getAuthenticator ().getAccessToken (),
		                                                client.getClientId () ), this,
		                                   new SpotifyPlayer.InitializationObserver () {
			                                   @Override public void onInitialized ( SpotifyPlayer player ) {
				                                   // Register the "this" as notification and connection callback to receive events
				                                   player.addConnectionStateCallback ( SpotifyMusicPlayerImpl.this );
				                                   player.addNotificationCallback ( SpotifyMusicPlayerImpl.this );

				                                   mPlayerReady = true;
			                                   }

			                                   @Override public void onError ( Throwable throwable ) {
				                                   mPlayerReady = false;
			                                   }
		                                   } );
	}

	@Override public void destroy () {

		// Passes the same owner object that create gave to Spotify.getPlayer.
		Spotify.destroyPlayer ( this );
	}

	@Override public int getDuration ( @NonNull MusicTrack track ) {

		// Duration comes from the track's own metadata, not from the player.
		return track.duration;
	}

	@Override public void play ( @NonNull MusicTrack track ) {

		// E.g. a streaming_uri of "abc" gives "spotify:track:abc".
		this.mCurrentTrack = "spotify:track:" + track.streaming_uri;

		try {

			this.mPlayer.playUri ( this.mEmptyOperationCallback, this.mCurrentTrack, 0, 0 );

		} catch ( Exception ex ) {

			// Retry path: rebuild the player and play once more; an exception from this second
			// attempt is not caught, reaches the caller, and no start event is published.
			this.destroy ();
			this.create ( this.mContext );

			this.mPlayer.playUri ( this.mEmptyOperationCallback, this.mCurrentTrack, 0, 0 );
		}

		// Start is reported as soon as playUri returns, without waiting for the SDK to confirm
		// playback.
		this.publishStartPlaying ();
	}

	@Override public void pause () {

		this.mPlayer.pause ( this.mEmptyOperationCallback );

		this.publishStopPlaying ();
	}

	@Override public void seekTo ( int position ) {

		this.mPlayer.seekToPosition ( this.mEmptyOperationCallback, position );
	}

	@Override public void resume () {

		try {

			this.mPlayer.resume ( this.mEmptyOperationCallback );

		} catch ( Exception ex ) {

			this.destroy ();
			this.create ( this.mContext );

			// A rebuilt player has no paused session to resume, so the last track is played again
			// from position 0.
			this.mPlayer.playUri ( this.mEmptyOperationCallback, this.mCurrentTrack, 0, 0 );
		}

		this.publishStartPlaying ();
	}

	@Override public void getProgress ( MusicPlayer.OnProgressUpdate callback ) {

		try {
			// positionMs is a long narrowed to int; on any exception it is printed and the
			// callback is not called.
			callback.onProgressUpdate ( ( int ) this.mPlayer.getPlaybackState ().positionMs );
		} catch ( Exception ex ) {
			ex.printStackTrace ();
		}
	}

	@Override public void setEventListener ( @Nullable MusicPlayerImplEvents listener ) {

		this.mListener = listener;
	}

	@Override public void handleSpecialEvent ( @NonNull String action ) {

		// A logout was requested
		if ( action.equals ( "com.briterio.command.logout_spotify" ) ) {

			// If there is a player instance, send it a logout request
			if ( this.mPlayer != null ) {

				this.mPlayer.pause ( null );
				this.mPlayer.logout ();
			}
		}
	}

	//region [ Spotify Events ]
	//----------------------------------------------------------------------------------------------

	@Override public void onLoggedIn () {

		Log.e ( "MusicPlayerImpl", "onLoggedIn" );
	}

	@Override public void onLoggedOut () {

		Log.e ( "MusicPlayerImpl", "onLoggedOut" );
	}

	@Override public void onLoginFailed ( Error error ) {

		// A failed login is the only connection event forwarded, as playback denied; the others
		// are only logged.
		if ( this.mListener != null ) {
			this.mListener.onPlaybackDenied ();
		}
	}

	@Override public void onTemporaryError () {

		Log.e ( "error", "spotifyError" );
	}

	@Override public void onConnectionMessage ( String message ) {

		Log.e ( "MusicPlayerImpl", "onConnectionMessage " + message );
	}

	@Override public void onPlaybackEvent ( PlayerEvent playerEvent ) {

		Log.e ( "SpotifyMusicPlayer", "Event: " + playerEvent.name () );

		// Only the track-delivered event reaches the listener, as completion; every other event is
		// only logged.
		if ( playerEvent == PlayerEvent.kSpPlaybackNotifyTrackDelivered ) {

			this.publishCompletedPlaying ();
		}
	}

	@Override public void onPlaybackError ( Error error ) {

		Log.e ( "MusicPlayerImpl", "onPlaybackError " + error.name () );
	}
	//----------------------------------------------------------------------------------------------
	//endregion

	//region [ Events ]
	//----------------------------------------------------------------------------------------------

	private void publishStartPlaying () {

		// Each publish helper tolerates a missing listener because setEventListener accepts null.
		if ( this.mListener != null ) {
			this.mListener.onStartPlaying ();
		}
	}

	private void publishStopPlaying () {

		if ( this.mListener != null ) {
			this.mListener.onStopPlaying ();
		}
	}

	private void publishCompletedPlaying () {

		if ( this.mListener != null ) {
			this.mListener.onCompletedPlaying ();
		}
	}
	//----------------------------------------------------------------------------------------------
	//endregion
}
