package com.briterio.base.model.provider;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Holds and syncs one kind of the app's data. DataProviders makes one of each and calls onCreate
 * with the application context.
 */
public class DataProvider {

    private Context mContext;

    public void onCreate(@NonNull Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
