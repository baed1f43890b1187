package com.briterio.performers.model.database.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.database.entity.Performance;

/**
 * What: Database repository for {@link Artist}s
 */
public class ArtistRepository extends BaseRepository<Artist> {

	public ArtistRepository(BaseDatabaseManager databaseManager) {
		super(databaseManager);
	}

	/**
	 * An artist read from the database gets its performances, as one from the API has them.
	 */
	@NonNull
	@Override
	public Artist getObjectFromCursor(@NonNull Cursor cursor) {
		Artist artist = super.getObjectFromCursor(cursor);
		PerformanceRepository performances = mDatabaseManager.getRepository(Performance.class);
		Cursor rows = performances.cursorFindPerformancesByArtistId(new String[]{artist.getId()});
		artist.performances = performances.getObjectListFromCursor(rows);
		rows.close();
		return artist;
	}

	@Nullable
	public Cursor cursorFindByArtistId(@NonNull String[] artistId) {
		// An empty array returns null here because makePlaceholders throws when asked for zero
		// placeholders.
		if (artistId.length == 0) {
			return null;
		}
		// There is one "?" per id, so the ids are bound as arguments. For example, three ids give
		// "_id IN (?,?,?)".
		String query = "SELECT * FROM " + mEntitySpec.name
				+ " WHERE _id IN (" + makePlaceholders(artistId.length) + ")";
		SQLiteDatabase db = mDatabaseManager.getDatabase();
		return db.rawQuery(query, artistId);
	}

	@Nullable
	public Cursor cursorSearch(@NonNull String keyword) {
		/**
		 * What has this one done?
		 * It will search the artist table for artists that match (LIKE)
		 * the given keyword and return the matching Artists.
		 *
		 * This query is LEFT JOINed with Performances, and only the fields
		 * of Artist are selected.
		 */
		String query = "SELECT DISTINCT Artist.* FROM Performance " +
				"LEFT JOIN Artist ON (Performance.artist_id = Artist._id) " +
				"WHERE Artist.name LIKE ?";
		// The % on both sides matches the keyword anywhere in the name. A % or _ typed in the
		// keyword also acts as a wildcard.
		String[] params = new String[]{"%" + keyword + "%"};
		SQLiteDatabase db = mDatabaseManager.getDatabase();
		return db.rawQuery(query, params);
	}

	String makePlaceholders(int len) {
		if (len < 1) {
			throw new RuntimeException("No placeholders");
		} else {
			// Capacity is one character per "?" plus one comma between each pair. For example, len
			// 3 gives "?,?,?", which is 5 characters, or 3*2-1.
			StringBuilder sb = new StringBuilder(len * 2 - 1);
			sb.append("?");
			for (int i = 1; i < len; i++) {
				sb.append(",?");
			}
			return sb.toString();
		}
	}
}
