/*
 * A join row pairing one friend id with one artist id, built by Friend.getFavorites.
 */
package com.briterio.login.model.database.entity;

import android.support.annotation.NonNull;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

import com.briterio.login.model.database.repository.FriendFavoriteRepository;

@Entity(repositoryClass = FriendFavoriteRepository.class)
public class FriendFavorite implements BaseEntity
{
	@Column
	@PrimaryKey(generate = true)
	public int id;

	@Column
	public String friendId;

	@Column
	public String artistId;

	public FriendFavorite()
	{
	}

	public FriendFavorite(@NonNull String friendId, @NonNull String artistId)
	{
		this.friendId = friendId;
		this.artistId = artistId;
	}

	@Override
	@NonNull
	public String getId()
	{
		// The int key is exposed as text, e.g. 42 becomes "42".
		return String.valueOf(id);
	}
}
