/*
 * Drives the Spotify login activity: attaching the view starts the login flow right away, activity
 * results are passed to the authenticator, and either outcome closes the activity, records an
 * analytics event and tells SpotifyClient the login state changed.
 */
package com.briterio.spotify.presenter.settings;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.briterio.base.analytics.Analytics;
import com.briterio.base.presenter.Presenter;
import com.briterio.spotify.model.SpotifyClient;
import com.briterio.spotify.model.api.SpotifyAuthenticator;
import com.briterio.spotify.view.settings.SpotifyLoginActivity;

public class SpotifyLoginPresenter extends Presenter< SpotifyLoginActivity > {

	private SpotifyClient mSpotifyClient;

	@Override protected void onViewAttached ( @NonNull SpotifyLoginActivity view ) {

		super.onViewAttached ( view );

		// The client is created on the first attach and kept for later ones.
		if ( mSpotifyClient == null ) {
			this.mSpotifyClient = SpotifyClient.from ( view );
		}

		// Every attach starts the login flow, including a re-attach of the same activity.
		this.requestLogin ();
	}

	//region [ Activity Management ]
	//----------------------------------------------------------------------------------------------

	public void onActivityResult ( int requestCode, int resultCode, Intent intent ) {

		// Must be called from the activity's onActivityResult so the authenticator can finish the
		// flow; needs a prior onViewAttached, which creates mSpotifyClient.
		this.mSpotifyClient.getAuthenticator ().onActivityResult ( requestCode, resultCode, intent );
	}
	//----------------------------------------------------------------------------------------------
	//endregion

	public void requestLogin () {

		if ( this.getView () == null ) {
			return;
		}

		this.mSpotifyClient.getAuthenticator ()
			.startLogin ( this.getView (), new SpotifyAuthenticator.AuthenticationListener () {

				@Override public void onAuthenticated () {

					// The view may already be detached when the authenticator calls back.
					if ( SpotifyLoginPresenter.this.getView () != null ) {
						SpotifyLoginPresenter.this.getView ().finish ();
					}

					Analytics.getAnalytics ().trackSpotifyLoginSuccessfull ();

					// Sent on success and on error alike, so subscribers re-read the
					// authentication state either way.
					SpotifyLoginPresenter.this.mSpotifyClient.notifyLoginStateChanged ();
				}

				@Override public void onError () {

					if ( SpotifyLoginPresenter.this.getView () != null ) {
						SpotifyLoginPresenter.this.getView ().finish ();
					}

					Analytics.getAnalytics ().trackSpotifyLoginFailed ();

					SpotifyLoginPresenter.this.mSpotifyClient.notifyLoginStateChanged ();
				}
			} );
	}
}
