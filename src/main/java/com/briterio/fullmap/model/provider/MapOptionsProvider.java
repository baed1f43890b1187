/*
 * Holds the edition's map options. onCreate() restores the JSON saved by the last successful
 * sync(). sync() fetches fresh options over the network on the calling thread, saves them and
 * replaces the in-memory copy.
 */
package com.briterio.fullmap.model.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import com.briterio.base.model.api.Api;
import com.briterio.base.model.provider.DataProvider;
import com.briterio.fullmap.model.MapOptions;
import com.briterio.fullmap.model.api.MapOptionsService;

import retrofit.RetrofitError;

/**
 * The edition's map options, kept from the last sync; null before the first.
 */
public class MapOptionsProvider extends DataProvider {

    private static final String PREFERENCES = "map_options";
    private static final String KEY_OPTIONS = "options";

    @Nullable
    private MapOptions mMapOptions;

    @Override
    public void onCreate(@NonNull Context context) {
        super.onCreate(context);
        // With no saved JSON, as on a first start, mMapOptions stays null.
        String json = getPrefs().getString(KEY_OPTIONS, null);
        if (json != null) {
            mMapOptions = Api.getGson().fromJson(json, MapOptions.class);
        }
    }

    @Nullable
    public MapOptions getMapOptions() {
        return mMapOptions;
    }

    /**
     * Fetches the options, on the calling thread.
     */
    public void sync() {
        try {
            // The service proxy is built from Api.get() on every call rather than kept in a field.
            MapOptions options = Api.get(getContext()).create(MapOptionsService.class)
                    .getMapOptions(Api.festival(getContext()), Api.edition(getContext()));
            // The options are saved before the field is set. A RetrofitError jumps to the catch
            // before either step, so a failed fetch keeps the previous options both on disk and in
            // memory.
            getPrefs().edit().putString(KEY_OPTIONS, Api.getGson().toJson(options)).apply();
            mMapOptions = options;
        } catch (RetrofitError error) {
            ServiceProvider.get(LoggingService.class).log(this, error);
        }
    }

    private SharedPreferences getPrefs() {
        return getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
