/*
 * Finds the stages that have performances on a given day, through a subquery on the Performance
 * table, and returns their rows as raw cursors sorted by ascending priority. The two methods for
 * "with performances" apply the same filter, which ignores performances whose start_time equals
 * end_time; cursorFindAllForDay counts every performance.
 */
package com.briterio.performers.model.database.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

import com.briterio.performers.model.database.entity.Stage;

/**
 * Database repository for {@link Stage}s
 */
public class StageRepository extends BaseRepository<Stage> {
	public StageRepository(BaseDatabaseManager databaseManager) {
		super(databaseManager);
	}

	@NonNull
	public Cursor cursorFindForDay(int dayId) {
		// The subquery makes a stage appear once however many performances it holds, and a stage
		// whose only performances that day have equal start and end times is left out.
		String query = "SELECT * FROM " + mEntitySpec.name
				+ " WHERE _id IN (SELECT stage_id FROM Performance WHERE edition_day_id = ? AND start_time != end_time)"
				+ " ORDER BY priority ASC";

		String[] params = new String[]{String.valueOf(dayId)};
		SQLiteDatabase database = mDatabaseManager.getDatabase();
		return database.rawQuery(query, params);
	}

    public
    @NonNull
    Cursor cursorFindAllForDay(int dayId) {
        // Same as cursorFindForDay but without the start/end filter, so stages whose only
        // performances that day have equal start and end times are included.
        String query = "SELECT * FROM " + mEntitySpec.name
                + " WHERE _id IN (SELECT stage_id FROM Performance WHERE edition_day_id = ?)"
                + " ORDER BY priority ASC";

        String[] params = new String[]{String.valueOf(dayId)};
        SQLiteDatabase database = mDatabaseManager.getDatabase();
        return database.rawQuery(query, params);
    }

	/**
	 * Fetches all the stages that contain a performance on the given day
	 */
	@NonNull
	public Cursor cursorFindAllWithPerformanceForDay(int edition_day_id) {
		String query = "SELECT * FROM "+mEntitySpec.name+
				" WHERE " +
				"_Id IN (SELECT stage_id FROM Performance WHERE start_time != end_time AND edition_day_id = ?)" +
				" ORDER BY priority ASC";
		String[] params = new String[] { String.valueOf(edition_day_id) };
		SQLiteDatabase database = mDatabaseManager.getDatabase();
		return database.rawQuery(query, params);
	}
}
