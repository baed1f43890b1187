/*
 * Repository for ServerCardType rows that adds a lookup by card_type_name.
 */
package com.briterio.cards.model.database.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

import com.briterio.cards.model.database.entity.ServerCardType;

import java.util.HashMap;

public class ServerCardTypeRepository extends BaseRepository<ServerCardType>{
    public ServerCardTypeRepository(BaseDatabaseManager databaseManager) {
        super(databaseManager);
    }

    /**
     * Builds a one-entry filter map, column card_type_name to the given name, and returns whatever
     * findOneBy yields for it, which may be null.
     */
    @Nullable
    public ServerCardType findByName(@NonNull String name) {
        HashMap filters = new HashMap<>();
        filters.put("card_type_name", name);
        return findOneBy(filters);
    }
}
