/*
 * Repository for ServerCard rows that hands the database manager to BaseRepository and adds no
 * queries of its own.
 */
package com.briterio.cards.model.database.repository;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

import com.briterio.cards.model.database.entity.ServerCard;

public class ServerCardRepository extends BaseRepository<ServerCard> {

    public ServerCardRepository(BaseDatabaseManager databaseManager) {
        super(databaseManager);
    }
}
