/*
 * A friend record stored through FriendRepository with id as its primary key. getFavorites turns
 * the in-memory favorite_artists list into FriendFavorite join rows, one per artist, each carrying
 * this friend's id.
 */
package com.briterio.login.model.database.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

import com.briterio.login.model.database.repository.FriendRepository;

import java.util.List;
import java.util.Vector;

@Entity(repositoryClass = FriendRepository.class)
public class Friend implements BaseEntity
{
	@Column
	@PrimaryKey
	public String id;

	@Column
	public String firstname;

	@Column
	public String lastname;

	@Column
	public String facebook_uid;

	@Column
	@Nullable
	public String arn_endpoint;

	public String modified_at = "";
	public String deleted_at;

	public List<FavoriteArtist> favorite_artists;

	@Override
	@NonNull
	public String getId()
	{
		return id;
	}

	@NonNull
	public List<FriendFavorite> getFavorites()
	{
		// Never returns null: a null favorite_artists gives an empty list. Duplicates are kept, so
		// two entries with artist id "7" give two rows for the same pair.
		List<FriendFavorite> friendFavorites = new Vector<>();

		if (favorite_artists != null)
			for (FavoriteArtist artist : favorite_artists)
				friendFavorites.add(new FriendFavorite(id, artist.id));

		return friendFavorites;

	}

	public static class FavoriteArtist
	{
		public String id;
	}
}
