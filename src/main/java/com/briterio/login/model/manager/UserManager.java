/*
 * Manages the signed-in user's session and the data tied to it. It keeps an access token in a
 * private "user" preferences file and refreshes it through a queue that lets concurrent callers
 * share one refresh. Login runs the Facebook step, then the server login, and registers a new
 * account when the server answers 403. After sign-in it syncs favourites, friends and
 * recommendations, and on Beatswitch builds it also creates a Beatswitch identity. Observers hear
 * about new data through one local broadcast action. onCreate must run first, because every
 * service and repository field is set there.
 */
package com.briterio.login.model.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.briterio.base.CoreApp;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.model.api.Api;
import com.briterio.base.model.api.ApiResult;
import com.briterio.base.model.api.PagedCall;
import com.briterio.base.model.preferences.UserPreferences;
import com.briterio.base.model.provider.DBDataProvider;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.cards.model.provider.CardDataProvider;
import com.briterio.login.model.api.IBeatswitchService;
import com.briterio.login.model.api.ILoginService;
import com.briterio.login.model.api.IUserService;
import com.briterio.login.model.database.entity.Friend;
import com.briterio.login.model.database.entity.FriendFavorite;
import com.briterio.login.model.database.repository.FriendFavoriteRepository;
import com.briterio.login.model.database.repository.FriendRepository;
import com.briterio.login.model.model.AccessToken;
import com.briterio.login.model.model.ArtistIdRef;
import com.briterio.login.model.model.FacebookUser;
import com.briterio.login.model.model.LoginUser;
import com.briterio.login.model.model.RegistrationUser;
import com.briterio.login.model.model.beatswitch.BeatSwitchFan;
import com.briterio.login.model.model.beatswitch.BeatswitchFanObject;
import com.briterio.login.model.model.beatswitch.BeatswitchIdentityObject;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.database.repository.ArtistRepository;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.user.model.provider.RecommendationsProvider;
import com.google.gson.Gson;
import com.jakewharton.retrofit.Ok3Client;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * A data provider whose database field supplies the artist, friend and friend-favourite
 * repositories; all network calls in it are synchronous Retrofit calls made on whatever thread
 * subscribes or runs the method.
 */
public class UserManager extends DBDataProvider {
  /**
   * The class name doubles as the single local-broadcast action, so login changes, friend syncs
   * and recommendation syncs all look the same to a receiver: the intent carries no extras.
   */
  public final static String ACTION = UserManager.class.getName();
  /**
   * Shared by every receiver registered through subscribeOnLogin; it matches only ACTION.
   */
  private static final IntentFilter INTENT_FILTER = new IntentFilter(ACTION);

  /**
   * Used for both login and token refresh; set up through the shared Api.get adapter.
   */
  private ILoginService mLoginService;
  /**
   * Used for favourites, friends and recommendations; its adapter attaches the bearer header.
   */
  private IUserService mFavoritesService;
  /**
   * Talks to the Beatswitch API; used only by the two Beatswitch methods below.
   */
  private IBeatswitchService mBeatSwitchService;
  private ArtistRepository mArtistRepository;
  private FriendRepository mFriendRepository;
  private FriendFavoriteRepository mFriendFavoriteRepository;

  /**
   * True while one caller is performing a refresh; read and written only while holding the lock on
   * mRefreshTokenSubscribers.
   */
  private boolean mRefreshingToken = false;
  /**
   * Callers waiting on the refresh in progress; all of them are completed or failed together and
   * the list is then emptied.
   */
  private final List<Subscriber<? super Object>> mRefreshTokenSubscribers = new Vector<>();

  //---------------------------------------------------------------------------
  // DataProvider
  //---------------------------------------------------------------------------

  @Override
  public void onCreate(@NonNull final Context context) {
    // Runs before the fields are built, because the repositories below are read from the inherited
    // database field and the services need the context.
    super.onCreate(context);

    // This has its own adapter and the Beatswitch endpoint rather than Api.get, so it has none of
    // the Authorization interceptor used for the user service.
    this.mBeatSwitchService = new RestAdapter.Builder()
        .setClient(new Ok3Client(Api.getOkHttpClient(context)))
        .setEndpoint(CoreApp.from(context).getBeatswitchApiUrl())
        .setConverter(new GsonConverter(new Gson()))
        .build()
        .create(IBeatswitchService.class);

    this.mLoginService = Api.get(context).create(ILoginService.class);
    this.mFavoritesService = Api.createRestAdapterBuilder(context)
            .setRequestInterceptor(new RequestInterceptor() {
              @Override
              public void intercept(RequestFacade facade) {
                // The token is loaded from preferences on every request, so a token saved by a
                // refresh or login is used right away without rebuilding the adapter.
                if (getToken().isValid()) {
                  facade.addHeader("Authorization", "Bearer " + getToken().access_token);
                }
              }
            })
            .build()
            .create(IUserService.class);

    // Fetched once and reused by the sync and lookup methods; calling any of them before onCreate
    // would hit null fields.
    this.mArtistRepository = database.getRepository(Artist.class);
    this.mFriendRepository = database.getRepository(Friend.class);
    this.mFriendFavoriteRepository = database.getRepository(FriendFavorite.class);
  }

  //---------------------------------------------------------------------------
  // Public methods
  //---------------------------------------------------------------------------

  @NonNull
  public AccessToken getToken() {
    // No caching: each call reads the preferences again, so the result reflects the most recent
    // save by login, refresh or logout.
    return AccessToken.load(getPrefs());
  }

  /**
   * Private-mode file that holds the saved access token.
   */
  @NonNull
  private SharedPreferences getPrefs() {
    return getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
  }

  /**
   * Completes without emitting a value; callers read the new token afterwards through getToken.
   * The refresh request blocks the subscribing thread. If A subscribes first and B arrives
   * mid-refresh, B is queued and returns at once, and A's thread then completes or fails both A
   * and B.
   */
  @NonNull
  public Observable<Object> refreshTokenObservable() {
    return Observable.create(new Observable.OnSubscribe<Object>() {
      @Override
      public void call(final Subscriber<? super Object> subscriber) {
        AccessToken token = getToken();

        // If the refresh token has expired, just throw an error
        if (!token.isRefreshTokenValid()) {
          // The error is emitted before the logged-in flag is cleared, so a subscriber on the same
          // thread sees the flag still set during onError.
          subscriber.onError(new ExpiredRefreshTokenException());
          UserPreferences.setFacebookLoggedIn(getContext(), false);
          return;
        }

        // Add this subscriber to the list so we can notify it after completion
        synchronized (mRefreshTokenSubscribers) {
          // A caller arriving during a refresh whose stored access token still counts as valid
          // completes at once instead of waiting.
          if (mRefreshingToken && token.isValid()) {
            subscriber.onCompleted();
            return;
          }
          // The first caller queues itself too, so the notify loops below also finish the caller
          // that performed the refresh.
          mRefreshTokenSubscribers.add(subscriber);

          // Only the first caller to reach this point leaves the lock with the flag set and
          // performs the network refresh.
          if (mRefreshingToken) {
            return;
          }
          mRefreshingToken = true;
        }

        // Refresh the access token
        try {
          // The request is built from the stored token's refresh data; the returned token replaces
          // the saved one before anyone is notified.
          AccessToken newToken = mLoginService.refresh(AccessToken.RefreshToken.from(token));
          newToken.save(getPrefs());

          UserPreferences.setFacebookLoggedIn(getContext(), true);

          // Notify all the subscribers about the new token
          synchronized (mRefreshTokenSubscribers) {
            // Runs under the lock, so no caller can join the list between the loop and the clear.
            for (Subscriber<? super Object> s : mRefreshTokenSubscribers) {
              s.onCompleted();
            }
            mRefreshTokenSubscribers.clear();
            mRefreshingToken = false;
          }
        } catch (RetrofitError e) {
          // On error, notify all the subscribers
          synchronized (mRefreshTokenSubscribers) {
            for (Subscriber<? super Object> s : mRefreshTokenSubscribers) {
              // Every waiting caller gets the same RetrofitError instance.
              s.onError(e);
            }
            mRefreshTokenSubscribers.clear();
            mRefreshingToken = false;
          }
        }

        // The flag is reset under the same lock that drains the queue, so no caller joins a queue
        // that nobody will notify.
        synchronized (mRefreshTokenSubscribers) {
          mRefreshingToken = false;
        }
      }
    });
  }

  /**
   * Zeroes both lifetimes and the creation time and saves the token; nothing else in the stored
   * token is cleared here, and no login-state broadcast is sent.
   */
  public void logout(@NonNull Context context) {
    AccessToken token = getToken();
    token.expires_in = 0;
    token.refresh_token_expires_in = 0;
    token.creationTimestamp = 0;
    token.save(getPrefs());
    UserPreferences.setFacebookLoggedIn(getContext(), false);
  }

  /**
   * Returns the Facebook login handle at once; the rest runs asynchronously. The Facebook step
   * runs on a new thread, and every callback is delivered on the main thread. onBusy(true) is sent
   * first, and each server-side outcome sends onBusy(false) before onComplete or onError.
   */
  @NonNull
  public FacebookManager.FacebookLogin login(@NonNull final Activity activity, @NonNull FacebookManager facebookManager, @Nullable final LoginCallback callback) {
    if (callback != null) {
      callback.onBusy(true);
    }

    final FacebookManager.FacebookLogin facebookLogin = facebookManager.startLogin(activity);
    facebookLogin.login()
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<FacebookUser>() {
          @Override
          public void call(final FacebookUser facebookUser) {
            // Once Facebook succeeds, the server login is attempted; if it fails, onLoginError
            // decides whether to register instead.
            loginAtAppstrakt(facebookUser)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AccessToken>() {
                  @Override
                  public void call(AccessToken accessToken) {
                    // The token is saved before the callback and the syncs below, because both the
                    // sync methods and the bearer header read it from preferences.
                    accessToken.save(getPrefs());

                    UserPreferences.setFacebookLoggedIn(getContext(), true);
                    UserPreferences.setFacebookFirstname(getContext(), facebookUser.firstname);
                    UserPreferences.setFacebookLastname(getContext(), facebookUser.lastname);

                    if (callback != null) {
                      callback.onBusy(false);
                      callback.onComplete();
                    }

                    // Server favourites are merged into the local set first, and then the merged
                    // set replaces the server list. For example, local {A} and server {B} become
                    // local {A, B}, then server {A, B}. If the update fails, concat stops and
                    // nothing is sent, so the server list is left as it was.
                    updateFavoritesObservable()
                        .concatWith(sendFavoritesObservable()) // Make sure this happens in the update callback only so no local favorites get lost
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()) // Execute the callbacks on the main thread
                        .subscribe(new Action1<Object>() {
                          @Override
                          public void call(Object o) {
                            // Whenever something comes in, we really don't care...
                          }
                        }, new Action1<Throwable>() {
                          @Override
                          public void call(Throwable throwable) {
                            // Whenever something goes wrong, we really don't care...
                          }
                        });

                    syncFriendsAsync();
                    syncRecommendationsAsync();

                    // Only Beatswitch builds forward the Facebook SDK's current token; its expiry
                    // Date is passed as epoch milliseconds.
                    if (CoreApp.from(activity).isBeatswitchApp()) {
                      com.facebook.AccessToken token = com.facebook.AccessToken.getCurrentAccessToken();
                      sendAccessTokenToBeatswitch(getContext(), token.getToken(), token.getExpires().getTime(), "facebook", null);
                    }
                  }
                }, new Action1<Throwable>() {
                  @Override
                  public void call(Throwable throwable) {
                    onLoginError(facebookUser, throwable, callback);
                  }
                });
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            if (callback != null) {
              callback.onFacebookLoginError(throwable);
            }
          }
        });

    return facebookLogin;
  }

  /**
   * Performs the synchronous login when subscribed. It emits exactly one token on success, and
   * only a RetrofitError is routed to onError.
   */
  @NonNull
  private Observable<AccessToken> loginAtAppstrakt(@NonNull final FacebookUser facebookUser) {
    return Observable.create(new Observable.OnSubscribe<AccessToken>() {
      @Override
      public void call(final Subscriber<? super AccessToken> subscriber) {
        LoginUser loginUser = new LoginUser();
        loginUser.facebook_uid = facebookUser.facebookUid;
        loginUser.facebook_access_token = facebookUser.facebookToken;
        loginUser.editionIdentifier = Api.edition(getContext());
        loginUser.festivalIdentifier = Api.festival(getContext());
        try {
          subscriber.onNext(mLoginService.login(loginUser));
          subscriber.onCompleted();
        } catch (RetrofitError e) {
          subscriber.onError(e);
        }
      }
    });
  }

  /**
   * Like loginAtAppstrakt, but it sends the Facebook profile fields as well, so the server can
   * create the account.
   */
  @NonNull
  private Observable<AccessToken> registerAtAppstrakt(@NonNull final FacebookUser facebookUser) {
    return Observable.create(new Observable.OnSubscribe<AccessToken>() {
      @Override
      public void call(final Subscriber<? super AccessToken> subscriber) {
        RegistrationUser registrationUser = new RegistrationUser();
        registrationUser.facebookUid = facebookUser.facebookUid;
        registrationUser.facebookToken = facebookUser.facebookToken;
        registrationUser.email = facebookUser.email;
        registrationUser.firstname = facebookUser.firstname;
        registrationUser.lastname = facebookUser.lastname;
        registrationUser.gender = facebookUser.gender;
        registrationUser.editionIdentifier = Api.edition(getContext());
        registrationUser.festivalIdentifier = Api.festival(getContext());
        try {
          subscriber.onNext(mLoginService.register(registrationUser));
          subscriber.onCompleted();
        } catch (RetrofitError e) {
          subscriber.onError(e);
        }
      }
    });
  }

  /**
   * Reports every failure to the callback except a 403 HTTP response, which leads to registration
   * instead.
   */
  private void onLoginError(@NonNull final FacebookUser facebookUser, @NonNull Throwable throwable, @Nullable final LoginCallback callback) {
    if (!(throwable instanceof RetrofitError)) {
      // This is something else than a RetrofitError, let the rest of the error handlers process it
      if (callback != null) {
        callback.onBusy(false);
        callback.onError(throwable);
      }
      return;
    }

    // Appstrakt denied this login, possibly because this user does not exist.
    // Let's create new an account
    RetrofitError error = (RetrofitError) throwable;
    // A RetrofitError with no HTTP response, or with any status other than 403, is reported as it
    // is.
    if (error.getResponse() == null || error.getResponse().getStatus() != 403) {
      if (callback != null) {
        callback.onBusy(false);
        callback.onError(throwable);
      }
      return;
    }

    // Registration saves the returned token and, as a login does, stores the Facebook state and
    // starts the syncs: the local favourites go up, then friends and recommendations.
    registerAtAppstrakt(facebookUser)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<AccessToken>() {
          @Override
          public void call(AccessToken accessToken) {
            accessToken.save(getPrefs());

            UserPreferences.setFacebookLoggedIn(getContext(), true);
            UserPreferences.setFacebookFirstname(getContext(), facebookUser.firstname);
            UserPreferences.setFacebookLastname(getContext(), facebookUser.lastname);

            if (callback != null) {
              callback.onBusy(false);
              callback.onComplete();
            }

            // Only the upload runs here, with no fetch of server favourites first. Its errors are
            // swapped for an empty stream, so the bare subscribe() has no error left to handle.
            sendFavoritesObservable().onErrorResumeNext(Observable.empty()).subscribeOn(Schedulers.io()).subscribe();
            syncFriendsAsync();
            syncRecommendationsAsync();
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            if (callback != null) {
              callback.onBusy(false);
              callback.onError(throwable);
            }
          }
        });
  }

  /**
   * Sends the same action that the friend and recommendation syncs send when they finish.
   */
  public void notifyLoginStateChanged() {
    Intent intent = new Intent(ACTION);
    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
  }

  public void subscribeOnLogin(@NonNull BroadcastReceiver receiver) {
    LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, INTENT_FILTER);
  }

  /**
   * Unregisters the receiver from every filter it was registered with, not only INTENT_FILTER.
   */
  public void unsubscribeOnLogin(@NonNull BroadcastReceiver receiver) {
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
  }

  /**
   * Replaces the server's favourite list with the local favourites. An empty local set is sent as
   * an empty list.
   */
  @NonNull
  public Observable<Object> sendFavoritesObservable() {
    return Observable.create(new Observable.OnSubscribe<Object>() {
      @Override
      public void call(final Subscriber<? super Object> subscriber) {
        AccessToken token = getToken();
        // Completing rather than failing lets a concat chain carry on when the user is not signed
        // in.
        if (!token.isValid()) {
          // Without a valid token there is nothing to send.
          subscriber.onCompleted();
          return;
        }

        Set<String> artistIdStrings = DataProviders.from(getContext()).get(FavoritesDataProvider.class).getFavorites();
        // Each stored id string becomes one ArtistIdRef; the set's order decides the list order.
        List<ArtistIdRef> artistIdRefs = new Vector<>(artistIdStrings.size());
        for (String artistIdString : artistIdStrings) {
          artistIdRefs.add(new ArtistIdRef(artistIdString));
        }

        try {
          mFavoritesService.replaceFavorites(token.user_id, artistIdRefs);
          subscriber.onCompleted();
        } catch (RetrofitError e) {
          subscriber.onError(e);
        }
      }
    });
  }

  /**
   * Pages through the server favourites, 100 per page, and marks each one as a local favourite. It
   * completes at once when no valid token is stored.
   */
  @NonNull
  public Observable<Object> updateFavoritesObservable() {
    return Observable.create(new Observable.OnSubscribe<Object>() {
      @Override
      public void call(final Subscriber<? super Object> subscriber) {
        final AccessToken token = getToken();
        if (!token.isValid()) {
          subscriber.onCompleted();
          return;
        }

        final FavoritesDataProvider favoritesDataProvider = DataProviders.from(getContext()).get(FavoritesDataProvider.class);
        // Recorded before any page arrives, so the analytics count below covers only what this run
        // added.
        final int oldSize = favoritesDataProvider.getFavoriteArtists().size();

        new PagedCall<ArtistIdRef>() {
          @Override
          protected ApiResult<ArtistIdRef> onCall(@Nullable String cursorId, int pageIndex) {
            // Only use the cursor params during next call
            return mFavoritesService.getFavorites(token.user_id, 100, pageIndex == 1 ? null : pageIndex);
          }

          @Override
          protected void onReceivedObject(@NonNull ArtistIdRef object) {
            // Only make sure the artist exists
            if (mArtistRepository.exists(String.valueOf(object.id))) {
              favoritesDataProvider.setFavorited(object.id, true);
            }
          }

          @Override
          protected void onFailure(int errorCode, RetrofitError error) {
            super.onFailure(errorCode, error);

            // Routes the paging failure into the observable so that concat in login can stop.
            subscriber.onError(error);
          }

          @Override
          protected void onCompleted() {
            super.onCompleted();

            // Record the number of imported favorites in analytics
            Analytics.getAnalytics().trackFinishFacebookArtistLike(favoritesDataProvider.getFavoriteArtists().size() - oldSize);

            subscriber.onCompleted();
          }
        }.start(getContext(), ArtistIdRef.class, "favorites");
      }
    });
  }

  /**
   * Runs syncFriends on an AsyncTask, so the caller's thread does no network or database work.
   */
  public void syncFriendsAsync() {
    new AsyncTask<Void, Void, Void>() {

      @Override
      protected Void doInBackground(Void... params) {
        syncFriends();
        return null;
      }
    }.execute();
  }

  /**
   * Creates a user account at the beatswitch server.
   * After this user can you add identities to that user.
   *
   * @param context The current context.
   */

  public void createBeatswitchFan(@NonNull final Context context) {
    // The fan payload is built from the context on an io thread and then posted through the
    // Beatswitch service. Errors are only printed, and the response is discarded.
    Observable.create(new Observable.OnSubscribe<BeatswitchFanObject>() {
      @Override
      public void call(Subscriber<? super BeatswitchFanObject> subscriber) {
        if (!subscriber.isUnsubscribed()) {
          subscriber.onNext(new BeatswitchFanObject(context));
        }
      }
    })
        .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
        .flatMap(new Func1<BeatswitchFanObject, Observable<BeatSwitchFan>>() {
          @Override
          public Observable<BeatSwitchFan> call(BeatswitchFanObject beatswitchFanObject) {
            // Both the event id and the Beatswitch access token come from app configuration, not
            // from the user's own token.
            return mBeatSwitchService.createFan(CoreApp.from(context).getBeatswitchEventId(),
                CoreApp.from(context).getBeatswitchAccesToken(), beatswitchFanObject);
          }
        }).subscribe(new Subscriber<BeatSwitchFan>() {
      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(Throwable e) {
        e.printStackTrace();
      }

      @Override
      public void onNext(BeatSwitchFan beatSwitchFan) {

      }
    }
    );
  }

  /**
   * Sends a new access toke to the beatswitch server.
   * This will finaly connect your users to the event at beatswitch
   *
   * @param context          the current context
   * @param accessToken      the access token to store
   * @param expiryTimeMillis the expiry time of the token in milliseconds
   * @param platform         the platform the token belongs to like 'facebook'
   * @param refreshToken     the refresh token if possible else null
   */
  public void sendAccessTokenToBeatswitch(@NonNull final Context context, final String accessToken, long expiryTimeMillis, @NonNull final String platform, @Nullable final String refreshToken) {
    // Turns an absolute expiry into the time left. An expiry 3,600,000 ms after now gives
    // 3,600,000; an expiry already past gives a negative value.
    final long expiresIn = expiryTimeMillis - System.currentTimeMillis();
    Observable.create(new Observable.OnSubscribe<BeatswitchFanObject>() {
      @Override
      public void call(Subscriber<? super BeatswitchFanObject> subscriber) {
        if (!subscriber.isUnsubscribed()) {
          subscriber.onNext(new BeatswitchFanObject(context));
        }
      }
    })
        .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
        .flatMap(new Func1<BeatswitchFanObject, Observable<Response>>() {
          @Override
          public Observable<Response> call(BeatswitchFanObject beatswitchFanObject) {
            // The identity is attached to the fan identified by the payload's advertisingId, which
            // is built fresh from the context on each call.
            return mBeatSwitchService.createIdentity(CoreApp.from(context).getBeatswitchEventId(), beatswitchFanObject.advertisingId,
                CoreApp.from(context).getBeatswitchAccesToken(), new BeatswitchIdentityObject(accessToken, expiresIn, platform, refreshToken));
          }
        }).subscribe(new Subscriber<Response>() {
      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(Throwable e) {
        e.printStackTrace();
      }

      @Override
      public void onNext(Response response) {
      }
    }
    );
  }

  /**
   * Runs syncRecommendations on an AsyncTask, in the same way syncFriendsAsync runs syncFriends.
   */
  public void syncRecommendationsAsync() {
    new AsyncTask<Void, Void, Void>() {

      @Override
      protected Void doInBackground(Void... params) {
        syncRecommendations();
        return null;
      }
    }.execute();
  }

  /**
   * Runs on the calling thread. With no valid token it returns without contacting the server or
   * sending a broadcast.
   */
  public void syncFriends() {
    final AccessToken token = getToken();
    if (!token.isValid()) {
      return;
    }

    new PagedCall<Friend>() {
      @Override
      protected ApiResult<Friend> onCall(@Nullable String cursorId, int pageIndex) {
        // Pages work the same way as in updateFavoritesObservable, with the edition added as an
        // extra filter.
        return mFavoritesService.getFriends(token.user_id, 100, pageIndex == 1 ? null : pageIndex, Api.edition(getContext()));
      }

      @Override
      protected void onReceivedObject(@NonNull Friend object) {
        // Remove all favorites, re-add the latest
        mFriendFavoriteRepository.deleteByFriendId(object.getId());
        mFriendRepository.addOrUpdate(object);
        // Because the friend's old rows were deleted first, running the sync again leaves no
        // duplicate friend-favourite rows.
        for (FriendFavorite favorite : object.getFavorites()) {
          mFriendFavoriteRepository.add(favorite);
        }
      }

      @Override
      protected void onFailure(int errorCode, RetrofitError error) {
        super.onFailure(errorCode, error);
      }

      @Override
      protected void onCompleted() {
        super.onCompleted();

        // Tell everyone we now have new data :)
        Intent intent = new Intent(ACTION);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
      }
    }.start(getContext(), Friend.class, "friends");
  }

  /**
   * Collects recommended artist ids from every page and hands them over together at completion.
   * With no valid token it does nothing.
   */
  public void syncRecommendations() {
    final AccessToken token = getToken();
    if (!token.isValid()) {
      return;
    }

    new PagedCall<ArtistIdRef>() {
      // Filled across all pages; nothing reaches the recommendations provider until onCompleted.
      private List<Integer> mArtistIds = new Vector<>();

      @Override
      protected ApiResult<ArtistIdRef> onCall(@Nullable String cursorId, int pageIndex) {
        // Unlike the other paged calls, this one also passes the cursor id through to the request.
        return mFavoritesService.getRecommendations(cursorId, token.user_id, Api.edition(getContext()), 100, pageIndex == 1 ? null : pageIndex);
      }

      @Override
      protected void onReceivedObject(@NonNull ArtistIdRef object) {
        mArtistIds.add(object.id);
      }

      @Override
      protected void onCompleted() {
        super.onCompleted();

        // Add the new artist IDs to the recommendations provider
        DataProviders.from(getContext()).get(RecommendationsProvider.class).addArtistIds(mArtistIds, "facebook");

        // Trigger a full cardslist rebuild to make sure everything gets picked up
        DataProviders.from(getContext()).get(CardDataProvider.class).rebuildCardslist();

        // Tell everyone we now have new data :)
        Intent intent = new Intent(ACTION);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
      }
    }.start(getContext(), ArtistIdRef.class, "user_recommendations");
  }

  /**
   * Returns one entry for each stored favourite of the artist, but looks up only the first amount
   * of them; the rest are null. Five favourites with amount 2 give [friend, friend, null, null,
   * null], so the list size is the total like count. With amount 0 every entry is null.
   */
  @NonNull
  public List<Friend> whoLikesThisArtist(@NonNull String artistId, int amount) {
    // Get all friends which like this artist
    HashMap<String, String> parameters = new HashMap<>();
    parameters.put("artistId", artistId);
    List<FriendFavorite> favorites = mFriendFavoriteRepository.findBy(parameters);

    // Only if we actually want to return friends
    List<Friend> friends = new Vector<>();
    int i = 0;
    for (FriendFavorite favorite : favorites) {
      if (i < amount) {
        friends.add(mFriendRepository.findById(favorite.friendId));
      } else {
        friends.add(null);
      }

      i++;
    }

    return friends;
  }

  @NonNull
  public List<Friend> getAllFriends() {
    // Friends stored by an earlier session are hidden once the token is no longer valid.
    if (getToken().isValid()) {
      return mFriendRepository.select().all();
    }

    return new Vector<>();
  }

  /**
   * Receives the outcome of login. Facebook-side failures go only to onFacebookLoginError, and
   * server login or registration failures go to onError.
   */
  public interface LoginCallback {
    void onBusy(boolean busy);

    void onError(final Throwable error);

    void onFacebookLoginError(final Throwable error);

    void onComplete();
  }

  /**
   * Emitted by refreshTokenObservable when the stored refresh token is no longer valid; that path
   * also clears the Facebook logged-in flag.
   */
  static class ExpiredRefreshTokenException extends Exception {
  }
}
