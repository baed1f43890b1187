package co.selrania.android.orm.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import co.selrania.android.orm.annotation.Entity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One SQLite database with a table for each of its entity classes, all made when the database is
 * created, since repositories join them in raw SQL. Each entity's repository is made once.
 */
public class BaseDatabaseManager extends SQLiteOpenHelper {

    private final List<Class<? extends BaseEntity>> mEntities;
    private final Map<Class<?>, BaseRepository<?>> mRepositories = new HashMap<>();

    @SafeVarargs
    public BaseDatabaseManager(@NonNull Context context, @NonNull String name, int version,
                               @NonNull Class<? extends BaseEntity>... entities) {
        super(context, name, null, version);
        mEntities = Arrays.asList(entities);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<? extends BaseEntity> entity : mEntities) {
            db.execSQL(EntitySpec.of(entity).createTableSql());
        }
    }

    /**
     * The tables hold what the API sends, so a new version starts them empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class<? extends BaseEntity> entity : mEntities) {
            db.execSQL("DROP TABLE IF EXISTS " + EntitySpec.of(entity).name);
        }
        onCreate(db);
    }

    @NonNull
    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public synchronized <R extends BaseRepository> R getRepository(@NonNull Class<? extends BaseEntity> entityClass) {
        BaseRepository<?> repository = mRepositories.get(entityClass);
        if (repository == null) {
            try {
                repository = entityClass.getAnnotation(Entity.class).repositoryClass()
                        .getConstructor(BaseDatabaseManager.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No repository for " + entityClass.getName(), e);
            }
            mRepositories.put(entityClass, repository);
        }
        return (R) repository;
    }
}
