package com.briterio.base.model.provider;

import android.content.Context;
import android.support.annotation.NonNull;

import co.selrania.android.orm.base.BaseDatabaseManager;

/**
 * A data provider that stores its data in the app's database.
 */
public class DBDataProvider extends DataProvider {

    protected BaseDatabaseManager database;

    @Override
    public void onCreate(@NonNull Context context) {
        super.onCreate(context);
        database = DataProviders.from(context).getDatabase();
    }
}
