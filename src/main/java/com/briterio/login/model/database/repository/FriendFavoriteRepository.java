/*
 * A FriendFavorite repository that adds a bulk delete of every row whose friendId column equals
 * the given id.
 */
package com.briterio.login.model.database.repository;

import android.support.annotation.NonNull;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

import com.briterio.login.model.database.entity.FriendFavorite;

import java.util.HashMap;

public class FriendFavoriteRepository extends BaseRepository<FriendFavorite>
{
	public FriendFavoriteRepository(BaseDatabaseManager databaseManager)
	{
		super(databaseManager);
	}

	public void deleteByFriendId(@NonNull String friendId)
	{
		HashMap<String, String> params = new HashMap<>();
		// The key names the column to match and must equal the entity field name exactly.
		params.put("friendId", friendId);
		deleteBy(params);
	}
}
