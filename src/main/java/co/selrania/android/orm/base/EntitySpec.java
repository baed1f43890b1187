/*
 * Reflects over an entity class once, caching the result per class, and uses it to build the table
 * definition, turn entities into ContentValues for writes, and rebuild entities from cursor rows.
 * The constructor sorts non-static fields into columns and ManyToOne relations and finds the key
 * field. createTableSql, toValues and fromCursor all walk mColumns in that same order and name
 * columns through columnName, so the key field always maps to _id. On insert, BaseRepository calls
 * runHooks, then toValues, then setGeneratedKey; it calls fromCursor for every row it reads.
 */
package co.selrania.android.orm.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.ManyToOne;
import co.selrania.android.orm.annotation.PrimaryKey;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * How an entity class maps onto its table: the table is the simple class name, each @Column
 * field is a column of its own name, and the @PrimaryKey field is the column _id. Numbers and
 * booleans are INTEGER (0/1), float and double REAL, String TEXT, and any other type is TEXT
 * holding its JSON.
 */
public class EntitySpec {

    public static final String PRIMARY_KEY = "_id";

    /**
     * Filled on the first use of each class and never cleared; access goes through the
     * synchronized of.
     */
    private static final Map<Class<?>, EntitySpec> sSpecs = new HashMap<>();
    private static final Gson sGson = new Gson();

    @NonNull
    public final String name;
    private final Constructor<?> mConstructor;
    private final List<Field> mColumns = new ArrayList<>();
    private final List<Field> mRelations = new ArrayList<>();
    private Field mPrimaryKey;
    private boolean mGenerated;

    @NonNull
    public static synchronized EntitySpec of(@NonNull Class<?> entityClass) {
        EntitySpec spec = sSpecs.get(entityClass);
        if (spec == null) {
            spec = new EntitySpec(entityClass);
            sSpecs.put(entityClass, spec);
        }
        return spec;
    }

    private EntitySpec(Class<?> entityClass) {
        name = entityClass.getSimpleName();
        try {
            mConstructor = entityClass.getDeclaredConstructor();
            mConstructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(name + " needs a constructor without arguments", e);
        }
        // Walks from the class up through its superclasses, stopping before Object, so inherited
        // fields are mapped too; a subclass's fields come before those of its superclass.
        for (Class<?> c = entityClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                // ManyToOne is tested first, so a field with both annotations is a relation, not a
                // column. PrimaryKey counts only on a Column field, and when several fields carry
                // it, the last one met wins.
                if (field.isAnnotationPresent(ManyToOne.class)) {
                    mRelations.add(field);
                } else if (field.isAnnotationPresent(Column.class)) {
                    mColumns.add(field);
                    PrimaryKey key = field.getAnnotation(PrimaryKey.class);
                    if (key != null) {
                        mPrimaryKey = field;
                        mGenerated = key.generate();
                    }
                }
            }
        }
    }

    @NonNull
    String columnName(@NonNull Field field) {
        // Compares by identity: the key field's name is replaced by _id, and every other column
        // keeps its field name.
        return field == mPrimaryKey ? PRIMARY_KEY : field.getName();
    }

    @NonNull
    String createTableSql() {
        // For example, a Book with a generated long key id and a String title gives "CREATE TABLE
        // IF NOT EXISTS Book (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)", with columns in
        // mColumns order.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
        for (int i = 0; i < mColumns.size(); i++) {
            Field field = mColumns.get(i);
            if (i > 0) sql.append(", ");
            sql.append(columnName(field)).append(' ').append(sqlType(field.getType()));
            if (field == mPrimaryKey) {
                sql.append(mGenerated ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        return sql.append(")").toString();
    }

    private static String sqlType(Class<?> type) {
        // float and double are tested first because they are primitive and would otherwise fall
        // into INTEGER; the other primitives, any Number and Boolean become INTEGER, and
        // everything else becomes TEXT.
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
            return "INTEGER";
        }
        return "TEXT";
    }

    /**
     * The column values of an entity. A generated key that is still 0 is left out, so SQLite
     * numbers the row.
     */
    @NonNull
    ContentValues toValues(@NonNull Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : mColumns) {
                Object value = field.get(entity);
                String column = columnName(field);
                // Skipping a generated key of 0 leaves _id out of the insert, so SQLite assigns
                // the next number; a non-zero key is written as given.
                if (field == mPrimaryKey && mGenerated && value instanceof Number
                        && ((Number) value).longValue() == 0) {
                    continue;
                }
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    // Booleans become 1 or 0, float and double are stored as double, any other
                    // Number as long, and any other non-String object as its Gson JSON; a
                    // List<String> of a and b, for example, becomes ["a","b"].
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else if (value instanceof String) {
                    values.put(column, (String) value);
                } else {
                    values.put(column, sGson.toJson(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * Builds an entity from the cursor's current row; columns the cursor lacks keep their
     * defaults. ManyToOne fields get a LazyEntity on the key they name.
     */
    @NonNull
    <T> T fromCursor(@NonNull Cursor cursor, @NonNull BaseDatabaseManager databaseManager) {
        try {
            @SuppressWarnings("unchecked")
            T entity = (T) mConstructor.newInstance();
            for (Field field : mColumns) {
                int index = cursor.getColumnIndex(columnName(field));
                // A column the query didn't select leaves the field as the constructor set it.
                if (index < 0) continue;
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    // A null can't go into a primitive field, so such a field keeps its default;
                    // object fields become null.
                    if (!type.isPrimitive()) field.set(entity, null);
                } else if (type == int.class || type == Integer.class) {
                    field.set(entity, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(entity, cursor.getLong(index));
                } else if (type == short.class || type == Short.class) {
                    field.set(entity, cursor.getShort(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(entity, cursor.getInt(index) != 0);
                } else if (type == float.class || type == Float.class) {
                    field.set(entity, cursor.getFloat(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(entity, cursor.getDouble(index));
                } else if (type == String.class) {
                    field.set(entity, cursor.getString(index));
                } else {
                    // Any other type is read back from its JSON using the field's generic type, so
                    // a List<String> field, for example, gets String elements.
                    field.set(entity, sGson.fromJson(cursor.getString(index), field.getGenericType()));
                }
            }
            // Relations are filled after all columns, so the mappedBy key field already holds the
            // row's value; that key field must be declared in the same class as the relation
            // field.
            for (Field field : mRelations) {
                Field key = field.getDeclaringClass().getDeclaredField(field.getAnnotation(ManyToOne.class).mappedBy());
                key.setAccessible(true);
                Object id = key.get(entity);
                // The target class is the field's type argument, so LazyEntity<Book> loads a Book,
                // and the key is turned into text, 42 into "42" for example, to match findById.
                Class<?> target = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                field.set(entity, new LazyEntity(databaseManager, target, id == null ? null : String.valueOf(id)));
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes a generated key into the entity's key field.
     */
    void setGeneratedKey(@NonNull Object entity, long key) {
        if (!mGenerated) return;
        try {
            if (mPrimaryKey.getType() == int.class || mPrimaryKey.getType() == Integer.class) {
                // An int key takes the row id cast to int; a key field of any other type is left
                // unchanged.
                mPrimaryKey.set(entity, (int) key);
            } else if (mPrimaryKey.getType() == long.class || mPrimaryKey.getType() == Long.class) {
                mPrimaryKey.set(entity, key);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the entity's methods that carry the given annotation (PrePersist or PreUpdate).
     */
    void runHooks(@NonNull Object entity, @NonNull Class<? extends Annotation> hook) {
        // getMethods lists public methods only, inherited ones included, so hooks must be public
        // and take no arguments. Their order is whatever reflection returns, and an exception
        // thrown inside a hook is wrapped in IllegalStateException.
        for (Method method : entity.getClass().getMethods()) {
            if (method.isAnnotationPresent(hook)) {
                try {
                    method.invoke(entity);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
