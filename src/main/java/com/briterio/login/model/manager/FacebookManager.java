/*
 * Wraps the Facebook SDK login and profile request as RxJava Observables. startLogin creates a
 * FacebookLogin bound to one Activity. Its login() runs the OAuth flow, then fetches the profile
 * into a FacebookUser. The Activity must forward onActivityResult to that FacebookLogin after
 * loginAtFacebook has run, because that is how the SDK reaches the registered callback. The login
 * step only completes or errors, so the stream's single item comes from getMe.
 */
package com.briterio.login.model.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.briterio.base.CoreApp;
import com.briterio.base.model.provider.DataProvider;
import com.briterio.login.model.model.FacebookUser;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class FacebookManager extends DataProvider
{
	public FacebookLogin startLogin(@NonNull Activity callingActivity)
	{
		return new FacebookLogin(this, callingActivity);
	}

	public void logout(@NonNull Context context)
	{
		LoginManager.getInstance().logOut();
	}

	/**
	 * Sent through onError when the user cancels, so callers can tell a cancel from an SDK failure
	 * by its type.
	 */
	static class UserCancelledException extends Exception
	{
	}

	public static class FacebookLogin
	{
		private FacebookManager mFacebookManager;

		/**
		 * Held weakly so this helper does not keep the Activity alive. It is dropped after any
		 * login outcome.
		 */
		private WeakReference<Activity> mActivity;
		/**
		 * Set in loginAtFacebook, so onActivityResult needs that call to have run first.
		 */
		private CallbackManager mCallbackManager;

		/**
		 * Holds the subscriber from subscription until the SDK callback fires. It is cleared after
		 * one signal so it is told at most once.
		 */
		private Subscriber<? super FacebookUser> mLoginSubscriber;

		public FacebookLogin(@NonNull FacebookManager facebookManager, @NonNull Activity activity)
		{
			mFacebookManager = facebookManager;
			mActivity = new WeakReference<>(activity);
		}

		public Observable<FacebookUser> loginAtFacebook()
		{
			// The callback is registered when the Observable is built, not when it is subscribed.
			mCallbackManager = CallbackManager.Factory.create();

			// Registering callback for Facebook OAuth process
			LoginManager.getInstance().registerCallback(mCallbackManager,
					new FacebookCallback<LoginResult>()
					{
						@Override
						public void onSuccess(LoginResult loginResult)
						{
							if (mLoginSubscriber != null)
							{
								// On success nothing is emitted, only completion, which lets the
								// concatenated getMe run.
								mLoginSubscriber.onCompleted();
								mLoginSubscriber = null;
							}
							// Registering a null callback detaches this instance, so later login
							// results no longer reach it.
							LoginManager.getInstance().registerCallback(mCallbackManager, null);
							mActivity = null;
						}

						@Override
						public void onCancel()
						{
							if (mLoginSubscriber != null)
							{
								mLoginSubscriber.onError(new UserCancelledException());
								mLoginSubscriber = null;
							}
							LoginManager.getInstance().registerCallback(mCallbackManager, null);
							mActivity = null;
						}

						@Override
						public void onError(FacebookException e)
						{
							if (mLoginSubscriber != null)
							{
								mLoginSubscriber.onError(e);
								mLoginSubscriber = null;
							}
							LoginManager.getInstance().registerCallback(mCallbackManager, null);
							mActivity = null;
						}

					});

			// Creating the login Observable so it can be used in an standard way
			return Observable.create(new Observable.OnSubscribe<FacebookUser>()
			{
				@Override
				public void call(Subscriber<? super FacebookUser> subscriber)
				{
					// The subscriber is stored before login starts so the callback can find it.
					mLoginSubscriber = subscriber;
					// The CoreApp check picks the permission list. When true, likes, location and
					// birthday are also requested.
					if (CoreApp.from(mActivity.get()).isBeatswitchApp())
					{
						LoginManager.getInstance()
								.logInWithReadPermissions(mActivity.get(), Arrays.asList(
										"public_profile",
										"email",
										"user_friends",
										"user_likes",
										"user_location",
										"user_birthday"
								));
					}
					else
					{
						LoginManager.getInstance()
								.logInWithReadPermissions(mActivity.get(), Arrays.asList(
										"public_profile",
										"email",
										"user_friends"
								));
					}
				}
			});
		}

		// We need to pass the onActivityResult result to the callback manager
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
		}

		public Observable<FacebookUser> getMe()
		{
			// Creating the "Get me" request and returning the data as an Observable
			return Observable.create(new Observable.OnSubscribe<FacebookUser>()
			{
				@Override
				public void call(Subscriber<? super FacebookUser> subscriber)
				{
					// Get the user info from the request
					GraphRequest request = GraphRequest.newMeRequest(
							AccessToken.getCurrentAccessToken(),
							new GraphRequest.GraphJSONObjectCallback()
							{
								@Override
								public void onCompleted(JSONObject me, GraphResponse response)
								{
									FacebookUser facebookUser = new FacebookUser();
									try
									{
										// getString throws if a key is absent, e.g. email not
										// granted. The catch then calls onError rather than
										// emitting a partial user.
										facebookUser.facebookUid = me.getString("id");
										facebookUser.facebookToken = response.getRequest()
												.getAccessToken()
												.getToken();
										facebookUser.firstname = me.getString("first_name");
										facebookUser.lastname = me.getString("last_name");
										facebookUser.gender = me.getString("gender");
										facebookUser.email = me.getString("email");

										subscriber.onNext(facebookUser);
										subscriber.onCompleted();
									}
									catch (Exception ex)
									{
										subscriber.onError(ex);
									}
								}
							});

					// Ask for the fields we want to retrieve from Facebook
					Bundle parameters = new Bundle();
					// These fields must include every key read in the callback above.
					parameters.putString("fields", "id,first_name,last_name,gender,email");
					request.setParameters(parameters);
					// Returns at once. The result arrives later on the callback, which signals the
					// subscriber.
					request.executeAsync();
				}
			});
		}

		/**
		 * concatWith subscribes to getMe only after login completes, so the profile request uses
		 * the new token. A cancel or error ends the stream before getMe runs.
		 */
		public Observable<FacebookUser> login()
		{
			// Log in at Facebook, then fetch the user's profile
			return loginAtFacebook().concatWith(getMe());
		}
	}
}
