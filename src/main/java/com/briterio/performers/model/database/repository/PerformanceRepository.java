package com.briterio.performers.model.database.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;
import co.selrania.android.orm.type.ISO8601Date;

import com.briterio.performers.model.database.entity.Performance;

import java.text.ParseException;

/**
 * Database Repository for {@link Performance}s
 */
public class PerformanceRepository extends BaseRepository<Performance> {

	public PerformanceRepository(BaseDatabaseManager databaseManager) {
		super(databaseManager);
	}

	/**
	 * Finds the timestamps of the first performance that starts on the given day
	 * and the last performance that ends on the given day
	 */
	@Nullable
	public Pair<Long, Long> findDayWindow(int dayId) {
		// Performances whose start_time equals end_time are left out of the window. With no GROUP
		// BY, the aggregate always yields one row, and both columns are null in that row when
		// nothing matches.
		String query = "SELECT MIN(start_time), MAX(end_time) FROM " + mEntitySpec.name
				+ " WHERE edition_day_id = ? AND start_time != end_time"
				+ " ORDER BY start_time ASC";

		String[] params = new String[]{String.valueOf(dayId)};

		SQLiteDatabase database = mDatabaseManager.getDatabase();
		Cursor cursor = database.rawQuery(query, params);
		// The cursor is closed here because the finally block below only covers the try.
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		if (cursor.getCount() == 0) { //failsafe
			cursor.close();
			return null;
		}
		try {
			// Times are stored as ISO 8601 text, so MIN and MAX compare strings. These only follow
			// time order when all values share one format and offset.
			long min = ISO8601Date.ISO8601.toCalendar(cursor.getString(0)).getTimeInMillis();
			long max = ISO8601Date.ISO8601.toCalendar(cursor.getString(1)).getTimeInMillis();
			return new Pair<>(min, max);
		} catch (ParseException e) {
			return null;
		} catch (NullPointerException e) {
			// start time is null ..?
			return null;
		} finally {
			// This runs on every exit from the try, including the null returns.
			cursor.close();
		}
	}

	/**
	 * Get a cursor with the {@link Performance}s of the given day
	 */
	@NonNull
	public Cursor cursorFindByDay(int dayId) {
		// This leaves out zero-length performances, performances without a stage, and the special
		// artist type. A row with a null artist_type also fails the != test, so it is left out
		// too.
		String query = "SELECT * FROM " + mEntitySpec.name
				+ " WHERE edition_day_id = ? AND start_time != end_time AND stage_id IS NOT NULL AND artist_type != ?"
				+ " ORDER BY start_time ASC";

		String[] params = new String[]{String.valueOf(dayId), Performance.SPECIAL_ARTIST_TYPE};
		SQLiteDatabase database = mDatabaseManager.getDatabase();
		return database.rawQuery(query, params);
	}

	/**
	 * Variant of {@link #cursorFindByDay(int)}.
	 * Only selects an artist and it's performance when it's an ID present in the provided array of
	 * ArtistIds.
	 *
	 * Note: It is possible for one day to have multiple performances with the same artistID.
	 *
	 * @return A pruned cursor with the artists specified in the provided artistids.
	 */
	@NonNull
	public Cursor cursorFindByDay(int dayId, @NonNull String[] artistIds) {
		// Unlike the one-argument overload, this does not filter on artist_type. makePlaceholders
		// throws for an empty artistIds, so callers must pass at least one id.
		String query = "SELECT * FROM " + mEntitySpec.name
				+ " WHERE edition_day_id = ? AND start_time != end_time AND stage_id IS NOT NULL AND artist_id IN ("+makePlaceholders(artistIds.length)+")"
				+ " ORDER BY start_time ASC";

		// The day ID is followed by the artist IDs, one for each placeholder
		String[] params = new String[artistIds.length + 1];
		params[0] = String.valueOf(dayId);
		// The ids are copied from index 1 because params[0] holds the day id. The order must match
		// the placeholders in the query.
		System.arraycopy(artistIds, 0, params, 1, artistIds.length);
		SQLiteDatabase database = mDatabaseManager.getDatabase();
		return database.rawQuery(query, params);
	}

	/**
	 * Get all the performances with an artists associated with them on the given day
	 */
	@NonNull
	public Cursor cursorFindLineup(int dayId) {
		/**
		 * What has this one done?
		 * It joins the Artist table with the Performance table where an artist ID
		 * matches and groups them together.
		 *
		 * The fields it returns are all performance fields.
		 */
		String query = "SELECT " + mEntitySpec.name + ".* FROM " + mEntitySpec.name + " " +
			"LEFT JOIN Artist ON (Performance.artist_id = Artist._id) " +
			"WHERE edition_day_id = ? " +
			"GROUP BY artist_id " +
			"ORDER BY priority ASC, start_time ASC, Artist.name ASC";

		// GROUP BY artist_id keeps one row per artist, and the query does not choose which of that
		// artist's performances supplies it. Unlike cursorFindByDay, zero-length and stage-less
		// performances are included.
		String[] params = new String[]{String.valueOf(dayId)};
		SQLiteDatabase db = mDatabaseManager.getDatabase();
		return db.rawQuery(query, params);
	}

	/**
	 * Get all the performances of the given day on the given stage
	 */
	@NonNull
	public Cursor cursorFindLineup(int dayId, int stageId) {
		/**
		 * What has this one done?
		 * It joins the Artist table with the Performance table where an artist ID
		 * matches and groups them together.
		 *
		 * The fields it returns are all performance fields.
		 *
		 * The WHERE clause says, the Performancetable edition_day_id, the table this class
		 * handles must have an equal edtion_day_id with the given day ID and a stage ID
		 * with the given stage ID. This to group them based on day AND stage instead of just day
		 */
		String query = "SELECT " + mEntitySpec.name + ".* FROM " + mEntitySpec.name + " " +
				"LEFT JOIN Artist ON (Performance.artist_id = Artist._id) " +
				"WHERE edition_day_id = ? AND stage_id = ? " +
				"GROUP BY artist_id " +
				"ORDER BY priority ASC, start_time ASC, Artist.name ASC";

		// This has the same grouping as the one-argument lineup, additionally restricted to one
		// stage.
		String[] params = new String[]{String.valueOf(dayId), String.valueOf(stageId)};
		SQLiteDatabase db = mDatabaseManager.getDatabase();
		return db.rawQuery(query, params);
	}

	@Nullable
	public Cursor cursorFindPerformancesByArtistId(@NonNull String[] artistIds) {
		// An empty array returns null before makePlaceholders can throw.
		if (artistIds.length == 0) {
			return null;
		}
		String query = "SELECT * FROM " + mEntitySpec.name
				+ " WHERE artist_id IN (" + makePlaceholders(artistIds.length) + ")"
				+ " ORDER BY start_time ASC";
		SQLiteDatabase db = mDatabaseManager.getDatabase();
		// The ids are bound directly, one per placeholder.
		return db.rawQuery(query, artistIds);
	}

	/**
	 * This follows the same rules as ArtistRepository.makePlaceholders: len must be at least 1.
	 */
	String makePlaceholders(int len) {
		if (len < 1) {
			throw new RuntimeException("No placeholders");
		} else {
			StringBuilder sb = new StringBuilder(len * 2 - 1);
			sb.append("?");
			for (int i = 1; i < len; i++) {
				sb.append(",?");
			}
			return sb.toString();
		}
	}

}
