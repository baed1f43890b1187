/*
 * Maps one entity table onto objects. Reads build a selection and its values and run them through
 * find, which turns each row into an entity with EntitySpec.fromCursor and then closes the cursor;
 * writes turn an entity into ContentValues with EntitySpec.toValues. The entity's EntitySpec is
 * worked out once, in the constructor, from the subclass's type argument. Map-based lookups and
 * deletes become an AndFilter holding one EqualsFilter per entry.
 */
package co.selrania.android.orm.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.orm.annotation.PrePersist;
import co.selrania.android.orm.annotation.PreUpdate;
import co.selrania.android.orm.query.filter.AndFilter;
import co.selrania.android.orm.query.filter.EqualsFilter;
import co.selrania.android.orm.query.filter.IFilter;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the entities of one table. Subclasses name the entity as their type argument
 * and add their own queries on mDatabaseManager and mEntitySpec.
 */
public abstract class BaseRepository<T extends BaseEntity> {

    /**
     * Matches rows by the _id column, with the key passed as a bound text argument.
     */
    private static final String BY_ID = EntitySpec.PRIMARY_KEY + " = ?";

    protected final BaseDatabaseManager mDatabaseManager;
    protected final EntitySpec mEntitySpec;

    public BaseRepository(BaseDatabaseManager databaseManager) {
        mDatabaseManager = databaseManager;
        // Reads T from the subclass's declaration; for example, class BookRepository extends
        // BaseRepository<Book> yields Book. The subclass must extend BaseRepository directly with
        // a concrete class, or this cast fails. getRepository calls this constructor by
        // reflection, so each subclass needs a public constructor taking just a
        // BaseDatabaseManager.
        Class<?> entityClass = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        mEntitySpec = EntitySpec.of(entityClass);
    }

    @Nullable
    public T findById(String id) {
        List<T> found = find(BY_ID, new String[]{id});
        // Only the first matching row is returned, and null when none matches.
        return found.isEmpty() ? null : found.get(0);
    }

    public boolean exists(String id) {
        return DatabaseUtils.queryNumEntries(mDatabaseManager.getDatabase(), mEntitySpec.name, BY_ID, new String[]{id}) > 0;
    }

    @NonNull
    public List<T> findAll() {
        return find(null, null);
    }

    /**
     * The entities whose columns equal all the given values.
     */
    @NonNull
    public List<T> findBy(@NonNull Map<String, String> equals) {
        return findByFilter(filterOf(equals));
    }

    @Nullable
    public T findOneBy(@NonNull Map<String, String> equals) {
        List<T> found = findBy(equals);
        return found.isEmpty() ? null : found.get(0);
    }

    @NonNull
    public List<T> findByFilter(@NonNull IFilter filter) {
        return find(filter.getSelectionString(), filter.getValues());
    }

    public void deleteBy(@NonNull Map<String, String> equals) {
        IFilter filter = filterOf(equals);
        mDatabaseManager.getDatabase().delete(mEntitySpec.name, filter.getSelectionString(), filter.getValues());
    }

    public void deleteById(String id) {
        mDatabaseManager.getDatabase().delete(mEntitySpec.name, BY_ID, new String[]{id});
    }

    public void deleteAll() {
        mDatabaseManager.getDatabase().delete(mEntitySpec.name, null, null);
    }

    /**
     * Inserts the entity; a generated key is written back into it.
     */
    public void add(T entity) {
        // Hooks run before the values are read, so fields they set are stored. insertOrThrow
        // throws SQLException when an insert fails, for example on a duplicate key, instead of
        // returning -1.
        mEntitySpec.runHooks(entity, PrePersist.class);
        long rowId = mDatabaseManager.getDatabase().insertOrThrow(mEntitySpec.name, null, mEntitySpec.toValues(entity));
        // The returned row id is written into the key field only for generated keys; a new entity
        // with key 0 gets, say, row 7, and its key field then holds 7.
        mEntitySpec.setGeneratedKey(entity, rowId);
    }

    /**
     * Updates the row with the entity's key, or inserts it when there is none.
     */
    public void addOrUpdate(T entity) {
        // A missing row goes through add and its PrePersist hooks; only an existing row takes the
        // PreUpdate path below.
        if (!exists(entity.getId())) {
            add(entity);
            return;
        }
        mEntitySpec.runHooks(entity, PreUpdate.class);
        ContentValues values = mEntitySpec.toValues(entity);
        mDatabaseManager.getDatabase().update(mEntitySpec.name, values, BY_ID, new String[]{entity.getId()});
    }

    @NonNull
    public Cursor cursorFindAll() {
        return mDatabaseManager.getDatabase().query(mEntitySpec.name, null, null, null, null, null, null);
    }

    /**
     * The entity of the cursor's current row.
     */
    @NonNull
    public T getObjectFromCursor(@NonNull Cursor cursor) {
        return mEntitySpec.fromCursor(cursor, mDatabaseManager);
    }

    /**
     * The entities of all the cursor's rows; the cursor stays open.
     */
    @NonNull
    public List<T> getObjectListFromCursor(@NonNull Cursor cursor) {
        List<T> out = new ArrayList<>();
        // moveToFirst starts from the first row whatever the cursor's current position; on an
        // empty cursor it returns false, which gives an empty list.
        if (cursor.moveToFirst()) {
            do {
                out.add(getObjectFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        return out;
    }

    @NonNull
    public Query select() {
        return new Query();
    }

    /**
     * A query on the table.
     */
    public class Query {
        @NonNull
        public List<T> all() {
            return findAll();
        }
    }

    private List<T> find(@Nullable String selection, @Nullable String[] values) {
        // A null selection and null values read every row; the finally block closes the cursor
        // even when building an entity throws.
        Cursor cursor = mDatabaseManager.getDatabase().query(mEntitySpec.name, null, selection, values, null, null, null);
        try {
            return getObjectListFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    private static IFilter filterOf(Map<String, String> equals) {
        AndFilter filter = new AndFilter();
        for (Map.Entry<String, String> entry : equals.entrySet()) {
            filter.and(new EqualsFilter(entry.getKey(), entry.getValue()));
        }
        return filter;
    }
}
