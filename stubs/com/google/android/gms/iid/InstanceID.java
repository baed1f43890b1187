/*
 * Stand-in for Google Play services' InstanceID (play-services-iid), which can't be had here: it
 * gives this app install a stable token, kept in the app's preferences, in place of a GCM
 * registration token. Only the members the app calls.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFERENCES = "instance_id_stand_in";

    private final SharedPreferences mPreferences;

    private InstanceID(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null) throw new IOException("no sender id");
        String key = authorizedEntity + "/" + scope;
        String token = mPreferences.getString(key, null);
        if (token == null) {
            token = "token-" + UUID.randomUUID();
            mPreferences.edit().putString(key, token).commit();
        }
        return token;
    }

    public synchronized void deleteToken(String authorizedEntity, String scope) throws IOException {
        mPreferences.edit().remove(authorizedEntity + "/" + scope).commit();
    }
}
