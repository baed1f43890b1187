/*
 * Keeps the Spotify toggle view in step with the authentication state. While the view is attached
 * a broadcast receiver is subscribed to SpotifyClient, and each notification re-reads
 * isAuthenticated and pushes it to the view. A login request opens the login activity only when
 * the device has a network connection. requestLogout hands off to the authenticator and does not
 * refresh the view itself.
 */
package com.briterio.spotify.presenter.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import co.selrania.android.utils.network.ConnectivityUtils;

import com.briterio.base.presenter.Presenter;
import com.briterio.spotify.model.SpotifyClient;
import com.briterio.spotify.view.settings.SpotifyLoginActivity;
import com.briterio.spotify.view.settings.SpotifyToggleLayout;

public class SpotifySettingsPresenter extends Presenter< SpotifyToggleLayout > {

	private SpotifyClient mSpotifyClient;

	@Override protected void onViewAttached ( @NonNull SpotifyToggleLayout view ) {

		super.onViewAttached ( view );

		if ( this.mSpotifyClient == null ) {
			this.mSpotifyClient = SpotifyClient.from ( view.getContext () );
		}

		// Subscribed on every attach and balanced by the unsubscribe in onViewDetached.
		this.mSpotifyClient.subscribe ( this.mReceiver );

		// Pushes the current state right away instead of waiting for a broadcast.
		this.notifyLoginState ();
	}

	@Override protected void onViewDetached () {

		// Unsubscribes before the base class detaches the view, so no notification arrives for a
		// detached presenter.
		this.mSpotifyClient.unsubscribe ( this.mReceiver );

		super.onViewDetached ();
	}

	@Override protected void finalize () throws Throwable {

		// Collection also unsubscribes, so a presenter dropped while still attached leaves no
		// subscription behind. One never attached has no client.
		if ( this.mSpotifyClient != null ) this.mSpotifyClient.unsubscribe ( this.mReceiver );

		super.finalize ();
	}

	//region [ Events ]
	//----------------------------------------------------------------------------------------------

	private BroadcastReceiver mReceiver = new BroadcastReceiver () {
		@Override public void onReceive ( Context context, Intent intent ) {

			// The intent's contents are ignored; any delivery just triggers a fresh read.
			SpotifySettingsPresenter.this.notifyLoginState ();
		}
	};
	//----------------------------------------------------------------------------------------------
	//endregion

	private void notifyLoginState () {

		if ( this.getView () == null ) {
			return;
		}

		// The state is queried from the authenticator every time, not cached here.
		this.getView ()
			.showLoginState ( this.mSpotifyClient.getAuthenticator ().isAuthenticated () );
	}

	public void requestLogin () {

		if ( this.getView () == null ) {
			return;
		}

		if ( ConnectivityUtils.hasNetworkConnection ( this.getView ().getContext () ) ) {

			// Show the login activity
			Intent loginIntent = new Intent ( this.getView ().getContext (), SpotifyLoginActivity.class );
			this.getView ().getContext ().startActivity ( loginIntent );

		} else {

			// Revert the state because it's still logged out ...
			this.notifyLoginState ();
		}
	}

	public void requestLogout () {

		// Needs a prior onViewAttached, which creates mSpotifyClient.
		this.mSpotifyClient.getAuthenticator ().logout ();
	}
}
