/*
 * Builds the fan attributes sent under hyphenated JSON keys, filling the advertising id and an
 * external id derived from it. The device type and provider are fixed defaults, and an id stored
 * in the "beatswitch" preferences takes precedence over a fresh lookup.
 */
package com.briterio.login.model.model.beatswitch;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class BeatswitchFanObject {

    @SerializedName("device-type")
    public String deviceType = "android";

    @SerializedName("provider")
    public String provider = "briterio";

    @SerializedName("external-id")
    public String external_id = "";

    @SerializedName("advertising-id")
    public String advertisingId;

    @WorkerThread
    public BeatswitchFanObject(@NonNull Context ctx) {

        // The advertising id lookup blocks, so this must run off the main thread.
        final SharedPreferences preferences = ctx.getSharedPreferences("beatswitch", Context.MODE_PRIVATE);
        // A stored uuid is reused as is; it is written only when the lookup fails, so after a
        // successful lookup the next construction queries the advertising id again.
        if (TextUtils.isEmpty(preferences.getString("uuid", null))) {

            try {
                advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(ctx).getId();
            } catch (Exception e) {
                e.printStackTrace();
                // Fall back to a random UUID that is stored for later use
                advertisingId = UUID.randomUUID().toString();
                preferences.edit().putString("uuid", advertisingId).apply();
            }
        } else
            advertisingId = preferences.getString("uuid", null);

        // external_id becomes the text before the first hyphen, for example "ab12-cd34" gives
        // "ab12"; with no hyphen it stays empty.
        if (!TextUtils.isEmpty(advertisingId) && advertisingId.contains("-"))
            external_id = advertisingId.split("-")[0];
    }
}
