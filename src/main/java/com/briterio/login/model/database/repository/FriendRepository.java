/*
 * A Friend repository that adds nothing beyond binding the base class to the given database
 * manager.
 */
package com.briterio.login.model.database.repository;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

import com.briterio.login.model.database.entity.Friend;

public class FriendRepository extends BaseRepository<Friend>
{
	public FriendRepository(BaseDatabaseManager databaseManager)
	{
		super(databaseManager);
	}
}
