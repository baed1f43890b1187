/*
 * Repository for POI categories; it adds one raw SQL query to BaseRepository.
 */
package com.briterio.pois.model.database.repository;

import android.database.Cursor;
import android.support.annotation.NonNull;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

import com.briterio.pois.model.database.entity.Category;

public class CategoryRepository extends BaseRepository<Category> {

    public CategoryRepository(BaseDatabaseManager databaseManager) {
        super(databaseManager);
    }

    /**
     * The categories that have at least one POI.
     */
    @NonNull
    public Cursor cursorFindNonEmpty() {
        // Keeps only categories whose _id appears as some Poi.category_id, ordered by name. The
        // category table name comes from the entity spec, while Poi is written literally.
        return mDatabaseManager.getDatabase().rawQuery("SELECT * FROM " + mEntitySpec.name
                + " WHERE _id IN (SELECT category_id FROM Poi) ORDER BY name ASC", null);
    }
}
