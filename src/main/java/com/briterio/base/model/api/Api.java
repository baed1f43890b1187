/*
 * Builds the Retrofit adapter for the festival API. Its endpoint comes from the CoreApp, its HTTP
 * client is OkHttp with the CoreApp's interceptors, and JSON goes through one shared Gson. Each
 * call to get() builds a new client and a new adapter.
 */
package com.briterio.base.model.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.briterio.base.CoreApp;
import com.briterio.base.R;
import com.google.gson.Gson;
import com.jakewharton.retrofit.Ok3Client;

import okhttp3.OkHttpClient;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * The festival API: the app's CoreApp.getApiUrl(), reached through OkHttp with the app's
 * interceptors.
 */
public final class Api {

    /**
     * One Gson serves the whole process and is also handed out by getGson(), so other code parses
     * JSON the same way.
     */
    private static final Gson sGson = new Gson();

    private Api() {
    }

    @NonNull
    public static RestAdapter get(@NonNull Context context) {
        return createRestAdapterBuilder(context).build();
    }

    /**
     * Returned unbuilt, so a caller can change settings such as the log level before calling
     * build().
     */
    @NonNull
    public static RestAdapter.Builder createRestAdapterBuilder(@NonNull Context context) {
        return new RestAdapter.Builder()
                .setEndpoint(CoreApp.from(context).getApiUrl())
                .setClient(new Ok3Client(getOkHttpClient(context)))
                .setConverter(new GsonConverter(sGson));
    }

    @NonNull
    public static OkHttpClient getOkHttpClient(@NonNull Context context) {
        return CoreApp.from(context).addInterceptors(new OkHttpClient.Builder()).build();
    }

    @NonNull
    public static Gson getGson() {
        return sGson;
    }

    /**
     * The festival's code in the API's paths.
     */
    @NonNull
    public static String festival(@NonNull Context context) {
        return context.getString(R.string.api_festival);
    }

    /**
     * The current edition's code in the API's paths.
     */
    @NonNull
    public static String edition(@NonNull Context context) {
        return context.getString(R.string.api_edition);
    }
}
