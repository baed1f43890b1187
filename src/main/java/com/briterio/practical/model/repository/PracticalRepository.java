/*
 * Repository for practical items with two cursor queries, both ordered by priority and then title,
 * so lower priority values come first and ties read alphabetically.
 */
package com.briterio.practical.model.repository;

import android.database.Cursor;
import android.support.annotation.NonNull;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

import com.briterio.practical.model.entity.Practical;

public class PracticalRepository extends BaseRepository<Practical> {

    public PracticalRepository(BaseDatabaseManager databaseManager) {
        super(databaseManager);
    }

    @NonNull
    public Cursor cursorFindAll() {
        return mDatabaseManager.getDatabase().query(mEntitySpec.name, null, null, null, null, null, "priority ASC, title ASC");
    }

    @NonNull
    public Cursor cursorSearch(@NonNull String keyword) {
        // The keyword is bound as an argument, never spliced into the SQL: "park" becomes
        // "%park%", matching any title that contains it.
        return mDatabaseManager.getDatabase().query(mEntitySpec.name, null, "title LIKE ?",
                new String[]{"%" + keyword + "%"}, null, null, "priority ASC, title ASC");
    }
}
