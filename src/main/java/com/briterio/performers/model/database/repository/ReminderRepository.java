/*
 * Repository for Reminder rows, named by Reminder's @Entity annotation; it only passes the
 * database manager on to BaseRepository.
 */
package com.briterio.performers.model.database.repository;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

import com.briterio.performers.model.database.entity.Reminder;

public class ReminderRepository extends BaseRepository<Reminder> {

    public ReminderRepository(BaseDatabaseManager databaseManager) {
        super(databaseManager);
    }
}
