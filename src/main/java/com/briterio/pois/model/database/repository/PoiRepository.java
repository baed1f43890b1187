/*
 * Repository for POIs. Each finder returns an open cursor over the Poi table ordered by name, and
 * all of them build it through the private query helper; cursorFindBy alone can return null.
 */
package com.briterio.pois.model.database.repository;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

import com.briterio.pois.model.database.entity.Poi;

import java.util.Collections;

public class PoiRepository extends BaseRepository<Poi> {

    public PoiRepository(BaseDatabaseManager databaseManager) {
        super(databaseManager);
    }

    /**
     * Null for no ids.
     */
    @Nullable
    public Cursor cursorFindBy(@NonNull String[] ids) {
        // An empty IN () list is not valid SQL, so no ids means no query at all.
        if (ids.length == 0) {
            return null;
        }
        // Three ids give "?,?,?", one bound placeholder per id, so the ids go in as arguments
        // rather than being spliced into the SQL.
        String placeholders = TextUtils.join(",", Collections.nCopies(ids.length, "?"));
        return query("_id IN (" + placeholders + ")", ids);
    }

    @NonNull
    public Cursor cursorFindByCategory(int categoryId) {
        return query("category_id = ?", new String[]{String.valueOf(categoryId)});
    }

    @NonNull
    public Cursor cursorFindForList() {
        return query(null, null);
    }

    /**
     * The POIs that have an outline to show.
     */
    @NonNull
    public Cursor cursorFindForMap() {
        // A NULL outline and the empty JSON array "[]" both count as having nothing to draw.
        return query("serializedCoordinates IS NOT NULL AND serializedCoordinates != ?", new String[]{"[]"});
    }

    @NonNull
    public Cursor cursorSearch(@NonNull String keyword) {
        // Substring match: "bar" is bound as "%bar%", and any % or _ the keyword contains also act
        // as wildcards.
        return query("name LIKE ?", new String[]{"%" + keyword + "%"});
    }

    private Cursor query(@Nullable String selection, @Nullable String[] values) {
        // A null selection matches every row, and null columns return all of them.
        return mDatabaseManager.getDatabase().query(mEntitySpec.name, null, selection, values, null, null, "name ASC");
    }
}
