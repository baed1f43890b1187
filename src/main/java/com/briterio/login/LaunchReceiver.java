/*
 * Reacts to a launch broadcast by refreshing the signed-in user's session and syncing data in the
 * background, then sends the user to the intro screen if the current edition's terms have not been
 * accepted. The sync is a chain: first the token refresh, then sending and re-fetching favorites
 * in order, then asynchronous friend and recommendation syncs. Each step starts only after the
 * previous one completes, and an error in either stage is printed and stops the rest of the chain.
 * The terms check runs on every broadcast, whatever the login state or action, and does not wait
 * for the sync.
 */
package com.briterio.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.briterio.base.CoreApp;
import com.briterio.base.model.api.Api;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.login.model.manager.UserManager;
import com.briterio.login.view.IntroActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LaunchReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(@NonNull final Context context,Intent intent)
    {
       final UserManager userManager = DataProviders.from(context).get(UserManager.class);

        final boolean isLoggedIn = userManager.getToken().exists();
        // Only a stored token together with the UI launch action starts the sync. A logged-out
        // user or any other action goes straight to the terms check.
        if (isLoggedIn && TextUtils.equals(intent.getAction(), "com.briterio.core.launch.ui"))
        {
            userManager.refreshTokenObservable()
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<Object>()
                    {
                        @Override
                        public void onCompleted()
                        {
                            // concatWith subscribes to the favorites update only after the send
                            // completes, so local favorites are pushed before the server list is
                            // fetched back.
                            userManager.sendFavoritesObservable()
                                    .concatWith(userManager.updateFavoritesObservable())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<Object>()
                                    {
                                        @Override
                                        public void onCompleted()
                                        {
                                            // These calls run on the main thread because of the
                                            // observeOn above.
                                            userManager.syncFriendsAsync();
                                            userManager.syncRecommendationsAsync();
                                        }

                                        @Override
                                        public void onError(Throwable e)
                                        {
                                            e.printStackTrace();
                                        }

                                        @Override
                                        public void onNext(Object o)
                                        {

                                        }
                                    });
                        }

                        @Override
                        public void onError(Throwable e)
                        {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Object o)
                        {

                        }
                    });


        }

        SharedPreferences p = context.getSharedPreferences("login",Context.MODE_PRIVATE);
        // The flag key is prefixed by the edition, so accepting terms for one edition does not
        // count for another. A missing key reads as false and shows the intro.
        if (!p.getBoolean(Api.edition(context)+"_terms_and_conditions",false))
        {
            if (CoreApp.from(context).isBeatswitchApp())
            {
                userManager.createBeatswitchFan(context);
            }

            Intent i = new Intent(context,IntroActivity.class);
            boolean contextIsActivity = context instanceof Activity;
            // Android requires NEW_TASK to start an activity from a context that is not an
            // Activity. CLEAR_TASK then empties that task, so the intro screen is its only entry.
            if (!contextIsActivity)
            {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(i);
        }

    }
}
