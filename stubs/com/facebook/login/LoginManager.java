/*
 * Stand-in for the Facebook SDK, whose sign-in service can't be had here. A login succeeds for
 * the user that the stand-in's settings describe (the string resources facebook_standin_*), and
 * /me answers that user's profile. Only the members the app calls.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();

    private FacebookCallback<LoginResult> mCallback;
    private User mUser;

    /** The Facebook user of the stand-in's settings. */
    public static class User {
        public String id;
        public String first_name;
        public String last_name;
        public String gender;
        public String email;

        public String field(String name) {
            switch (name) {
                case "id": return id;
                case "first_name": return first_name;
                case "last_name": return last_name;
                case "gender": return gender;
                case "email": return email;
                default: return null;
            }
        }
    }

    public static LoginManager getInstance() {
        return sInstance;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    /**
     * Signs in the settings' user and answers the registered callback on the main thread.
     */
    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<LoginResult> callback;
                synchronized (LoginManager.this) {
                    callback = mCallback;
                }
                if (callback == null) return;
                User user = userOf(activity);
                if (user.id.isEmpty()) {
                    callback.onError(new FacebookException("no user in the stand-in's settings"));
                    return;
                }
                synchronized (LoginManager.this) {
                    mUser = user;
                }
                AccessToken token = new AccessToken("fb-token-" + user.id, user.id);
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public synchronized void logOut() {
        mUser = null;
        AccessToken.setCurrentAccessToken(null);
    }

    /** The signed-in user, or null. */
    public synchronized User getUser() {
        return mUser;
    }

    private static User userOf(Context context) {
        User user = new User();
        user.id = setting(context, "id");
        user.first_name = setting(context, "first_name");
        user.last_name = setting(context, "last_name");
        user.gender = setting(context, "gender");
        user.email = setting(context, "email");
        return user;
    }

    private static String setting(Context context, String name) {
        int id = context.getResources().getIdentifier("facebook_standin_" + name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
