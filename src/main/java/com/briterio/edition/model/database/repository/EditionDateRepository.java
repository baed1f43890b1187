/*
 * Repository class named by EditionDate's @Entity annotation. It only hands the database manager
 * to BaseRepository and adds no behaviour of its own.
 */
package com.briterio.edition.model.database.repository;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

import com.briterio.edition.model.database.entity.EditionDate;

public class EditionDateRepository extends BaseRepository<EditionDate> {

    public EditionDateRepository(BaseDatabaseManager databaseManager) {
        super(databaseManager);
    }
}
