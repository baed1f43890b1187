package com.briterio.base.model.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import retrofit.RetrofitError;

/**
 * Fetches a list page by page, on the calling thread, and hands on each object. The newest
 * modification date that the objects announce is kept under the call's key once every page has
 * come, and sent with the next call so that only what changed since comes back.
 */
public abstract class PagedCall<T> {

    private static final String PREFERENCES = "paged_calls";

    @Nullable
    private String mModificationDate;

    /**
     * @param lastModified the modification date kept from the last complete call, or null
     * @param page         1 for the first page
     */
    protected abstract ApiResult<T> onCall(@Nullable String lastModified, int page);

    protected abstract void onReceivedObject(@NonNull T object);

    protected void onFailure(int status, RetrofitError error) {
    }

    protected void onCompleted() {
    }

    /**
     * Tells the modification date of a received object; the newest one is kept.
     */
    protected void announceModificationDate(@Nullable String date) {
        if (date != null && !date.isEmpty() && (mModificationDate == null || date.compareTo(mModificationDate) > 0)) {
            mModificationDate = date;
        }
    }

    public void start(@NonNull Context context, @NonNull Class<T> type, @NonNull String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String lastModified = preferences.getString(key, null);
        try {
            for (int page = 1; ; page++) {
                ApiResult<T> result = onCall(lastModified, page);
                if (result == null) break;
                if (result.data != null) {
                    for (T object : result.data) {
                        onReceivedObject(object);
                    }
                }
                if (result.data == null || result.data.isEmpty() || page >= result.pages) break;
            }
        } catch (RetrofitError error) {
            onFailure(error.getResponse() != null ? error.getResponse().getStatus() : 0, error);
            return;
        }
        if (mModificationDate != null) {
            preferences.edit().putString(key, mModificationDate).apply();
        }
        onCompleted();
    }
}
