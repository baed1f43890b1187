/*
 * Keeps one process-wide registry for the current application context, and a different application
 * context replaces it. get creates each provider class once through its no-argument constructor,
 * runs onCreate with the application context, and caches it. getDatabase lazily builds the
 * database manager that the providers share, from those entity class names that can be loaded.
 * DBDataProvider.onCreate asks for this database, so the first database-backed provider causes it
 * to be built.
 */
package com.briterio.base.model.provider;

import android.content.Context;
import android.support.annotation.NonNull;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application's data providers, one of each class, made when first asked for, and the
 * database they share.
 */
public final class DataProviders {

    /**
     * The file name and schema version passed to BaseDatabaseManager when the database is first
     * built.
     */
    private static final String DATABASE = "briterio.db";
    private static final int DATABASE_VERSION = 1;

    /** The stored entities of every module; those of modules that are not in the app are left out. */
    private static final String[] ENTITIES = {
            "com.briterio.cards.model.database.entity.Card",
            "com.briterio.cards.model.database.entity.ServerCard",
            "com.briterio.cards.model.database.entity.ServerCardType",
            "com.briterio.edition.model.database.entity.EditionDate",
            "com.briterio.login.model.database.entity.Friend",
            "com.briterio.login.model.database.entity.FriendFavorite",
            "com.briterio.performers.model.database.entity.Artist",
            "com.briterio.performers.model.database.entity.Performance",
            "com.briterio.performers.model.database.entity.Stage",
            "com.briterio.performers.model.database.entity.Reminder",
            "com.briterio.pois.model.database.entity.Poi",
            "com.briterio.pois.model.database.entity.Category",
            "com.briterio.practical.model.entity.Practical",
    };

    /**
     * Replaced by from whenever it is given a different application context.
     */
    private static DataProviders sInstance;

    private final Context mApplication;
    /**
     * Keyed by the exact class passed to get, so each provider class has at most one instance.
     */
    private final Map<Class<?>, DataProvider> mProviders = new HashMap<>();
    /**
     * Null until getDatabase first runs.
     */
    private BaseDatabaseManager mDatabase;

    private DataProviders(Context application) {
        mApplication = application;
    }

    @NonNull
    public static synchronized DataProviders from(@NonNull Context context) {
        // Any context is reduced to the application context, so every activity or service context
        // reaches the same registry.
        Context application = context.getApplicationContext();
        // Compares references; a different application context drops the old registry together
        // with its providers and database.
        if (sInstance == null || sInstance.mApplication != application) {
            sInstance = new DataProviders(application);
        }
        return sInstance;
    }

    @NonNull
    public synchronized <T extends DataProvider> T get(@NonNull Class<T> providerClass) {
        DataProvider provider = mProviders.get(providerClass);
        if (provider == null) {
            try {
                // Requires a public no-argument constructor; a reflection failure is rethrown as
                // IllegalArgumentException naming the class.
                provider = providerClass.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(providerClass.getName() + " needs a public constructor without arguments", e);
            }
            // onCreate runs before the provider is cached, so if it throws, nothing is stored and
            // the next get tries again.
            provider.onCreate(mApplication);
            mProviders.put(providerClass, provider);
        }
        // The checked cast cannot fail, because the map only holds providerClass under its own
        // key.
        return providerClass.cast(provider);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    synchronized BaseDatabaseManager getDatabase() {
        // Built once and then reused by every provider.
        if (mDatabase == null) {
            List<Class<? extends BaseEntity>> entities = new ArrayList<>();
            for (String name : ENTITIES) {
                try {
                    // Entity classes that cannot be loaded are skipped, so the manager only
                    // receives the entities whose classes exist.
                    entities.add((Class<? extends BaseEntity>) Class.forName(name));
                } catch (ClassNotFoundException absentModule) {
                    // that module is not part of the app
                }
            }
            // The list becomes the array that the manager takes.
            mDatabase = new BaseDatabaseManager(mApplication, DATABASE, DATABASE_VERSION, entities.toArray(new Class[0]));
        }
        return mDatabase;
    }
}
