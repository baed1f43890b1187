/*
 * Holds off the repository lookup for a relation's target until get() is first called, then keeps
 * the result.
 */
package co.selrania.android.orm.base;

/**
 * The target of a ManyToOne field, read from its table on the first get().
 */
public class LazyEntity<T extends BaseEntity> {

    private final BaseDatabaseManager mDatabaseManager;
    private final Class<T> mEntityClass;
    private final String mId;
    private T mEntity;
    /**
     * Kept apart from mEntity so that a key with no row is looked up only once, and later calls to
     * get() return null without another query.
     */
    private boolean mLoaded;

    LazyEntity(BaseDatabaseManager databaseManager, Class<T> entityClass, String id) {
        mDatabaseManager = databaseManager;
        mEntityClass = entityClass;
        mId = id;
    }

    public T get() {
        if (!mLoaded) {
            BaseRepository<T> repository = mDatabaseManager.getRepository(mEntityClass);
            mEntity = repository.findById(mId);
            mLoaded = true;
        }
        return mEntity;
    }
}
