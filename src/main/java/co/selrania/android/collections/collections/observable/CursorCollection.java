package co.selrania.android.collections.collections.observable;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.BaseRepository;

import java.io.Closeable;
import java.util.AbstractList;

/**
 * The rows of a cursor as a list of entities, each read through the repository when it is asked
 * for. A null cursor is an empty list. Close it when done.
 */
public class CursorCollection<T extends BaseEntity> extends AbstractList<T>
        implements IObservableCollection<T>, Closeable {

    private final BaseRepository<T> mRepository;
    @Nullable
    private final Cursor mCursor;

    public CursorCollection(@NonNull BaseRepository<T> repository, @Nullable Cursor cursor) {
        mRepository = repository;
        mCursor = cursor;
    }

    @Override
    public int size() {
        return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
    }

    @Override
    public T get(int position) {
        mCursor.moveToPosition(position);
        return mRepository.getObjectFromCursor(mCursor);
    }

    @NonNull
    public T getItem(int position) {
        return get(position);
    }

    @Override
    public void close() {
        if (mCursor != null) mCursor.close();
    }
}
