/*
 * Keeps the current festival edition. onCreate() restores the copy saved by the last successful
 * sync. sync() fetches a fresh copy, replaces the stored day rows, saves the JSON and broadcasts
 * ACTION, then downloads the map image and broadcasts ACTION_MAP if that succeeds. Screens read
 * the cached copy through getEdition() and hasBasicmap() and hear about updates through the
 * subscribe methods. sync() blocks; FestivalApp calls it from a background thread on first start.
 */
package com.briterio.edition.model.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import co.selrania.android.orm.base.BaseRepository;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;
import co.selrania.android.utils.StorageUtils;

import com.briterio.base.model.api.Api;
import com.briterio.base.model.provider.DBDataProvider;
import com.briterio.edition.model.api.EditionService;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.database.entity.EditionDate;

import java.io.File;

import retrofit.RetrofitError;

/**
 * The current edition: kept as the API's JSON for a cheap getEdition(), its days also as rows
 * that performances refer to, and its map image as basic_map.png in the external cache.
 */
public class EditionDataProvider extends DBDataProvider {

    public static final String ACTION = "com.briterio.edition.model.provider.EditionDataProvider";
    public static final String ACTION_MAP = ACTION + ".map";
    public static final String MAP_FILE = "basic_map.png";

    private static final String PREFERENCES = "edition";
    private static final String KEY_EDITION = "edition";

    private EditionService mEditionService;
    @Nullable
    private Edition mEdition;

    @Override
    public void onCreate(@NonNull Context context) {
        super.onCreate(context);
        mEditionService = Api.get(context).create(EditionService.class);
        // Reads the JSON that sync() saved. If nothing has been saved yet, mEdition stays null
        // until the first successful sync.
        String json = getPrefs().getString(KEY_EDITION, null);
        if (json != null) {
            mEdition = Api.getGson().fromJson(json, Edition.class);
        }
    }

    @Nullable
    public Edition getEdition() {
        return mEdition;
    }

    public boolean hasBasicmap() {
        // True only when an edition is loaded and its map url is neither null nor empty.
        return mEdition != null && !TextUtils.isEmpty(mEdition.static_map_image);
    }

    /**
     * Fetches the edition, on the calling thread, then its map image.
     */
    public void sync() {
        Edition edition;
        try {
            edition = mEditionService.getEdition(Api.festival(getContext()), Api.edition(getContext()));
        } catch (RetrofitError error) {
            ServiceProvider.get(LoggingService.class).log(this, error);
            // On a network or HTTP failure nothing changes: the stored rows, the saved JSON and
            // mEdition stay as they were, and no broadcast is sent.
            return;
        }
        BaseRepository<EditionDate> dates = database.getRepository(EditionDate.class);
        // Clearing the table first leaves it holding exactly the fetched days, so days dropped
        // from the API do not stay behind.
        dates.deleteAll();
        for (EditionDate date : edition.dates) {
            dates.add(date);
        }
        getPrefs().edit().putString(KEY_EDITION, Api.getGson().toJson(edition)).apply();
        // This is set before the map check below because hasBasicmap() reads mEdition, not the
        // local edition.
        mEdition = edition;
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(ACTION));

        // The download writes basic_map.png into the external cache dir. ACTION_MAP is sent only
        // when StorageUtils.download reports success.
        if (hasBasicmap() && StorageUtils.download(edition.static_map_image, new File(getContext().getExternalCacheDir(), MAP_FILE))) {
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(ACTION_MAP));
        }
    }

    public void subscribe(@NonNull BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter(ACTION));
    }

    public void unsubscribe(@NonNull BroadcastReceiver receiver) {
        // LocalBroadcastManager removes a receiver from all of its filters. So this call also ends
        // a map subscription made with the same receiver, and unsubscribeOnMap() does the same in
        // reverse.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    public void subscribeOnMap(@NonNull BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter(ACTION_MAP));
    }

    public void unsubscribeOnMap(@NonNull BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    private SharedPreferences getPrefs() {
        return getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
