package com.briterio.base.util;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the app's deep links, scheme://path?key=value: the path's first segment is the URI's
 * host, which the navigation managers dispatch on.
 */
public class UriBuilder {

    private final String mScheme;
    @Nullable
    private String mPath;
    /**
     * Insertion order is kept; setting the same key again replaces the value but keeps the key's
     * first position.
     */
    private final Map<String, String> mParams = new LinkedHashMap<>();

    public UriBuilder(@NonNull String scheme) {
        mScheme = scheme;
    }

    @NonNull
    public UriBuilder setPath(@Nullable String path) {
        mPath = path;
        return this;
    }

    @NonNull
    public UriBuilder setParam(@NonNull String key, String value) {
        mParams.put(key, value);
        return this;
    }

    @NonNull
    public Uri build() {
        Uri.Builder builder = Uri.parse(mScheme + "://" + (mPath == null ? "" : mPath)).buildUpon();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build();
    }
}
