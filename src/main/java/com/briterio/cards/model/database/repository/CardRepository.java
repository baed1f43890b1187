/*
 * Repository for Card rows. It publishes every unpublished card in one raw SQL update and finds a
 * card by its server id, giving the first match or null.
 */
package com.briterio.cards.model.database.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;
import co.selrania.android.orm.query.filter.EqualsFilter;

import com.briterio.cards.model.database.entity.Card;

import java.util.List;

public class CardRepository extends BaseRepository<Card> {

    public CardRepository(BaseDatabaseManager databaseManager) {
        super(databaseManager);
    }

    /**
     * The SQL compares with 0 and 1, so it depends on the ORM storing the boolean published column
     * as integers.
     */
    public void publishAllUnpublishedCards() {
        mDatabaseManager.getDatabase().execSQL("UPDATE Card SET published = 1 WHERE published = 0");
    }

    @Nullable
    public Card findByServerId(@NonNull String serverId) {
        // A null or empty result gives null. If several rows share the serverId, the first one
        // returned wins.
        List<Card> cards = findByFilter(new EqualsFilter("serverId", serverId));
        return cards == null || cards.size() == 0 ? null : cards.get(0);
    }
}
