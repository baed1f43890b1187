/*
 * Keeps the local artist, performance and stage tables in step with the festival API and serves
 * read queries over them as cursor-backed collections. sync runs two paged downloads, one for
 * artists (which carry their performances and music tracks) and one for stages, then asks the
 * reminder provider to resync; when the artist download completes, a local broadcast on ACTION
 * reaches receivers registered through subscribe. onCreate must run before any other method, since
 * it builds the API service and looks up the three repositories the rest use.
 */
package com.briterio.performers.model.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import co.selrania.android.collections.collections.observable.CursorCollection;

import com.briterio.base.model.api.Api;
import com.briterio.base.model.api.ApiResult;
import com.briterio.base.model.api.PagedCall;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.base.model.provider.DBDataProvider;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.performers.model.api.ArtistService;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.database.entity.Performance;
import com.briterio.performers.model.database.entity.Stage;
import com.briterio.performers.model.database.repository.ArtistRepository;
import com.briterio.performers.model.database.repository.PerformanceRepository;
import com.briterio.performers.model.database.repository.StageRepository;

import java.util.List;
import java.util.Set;
import java.util.Vector;

import retrofit.RetrofitError;

/**
 * Data provider for {@link com.briterio.performers.model.database.entity.Artist}s
 */
public class ArtistDataProvider extends DBDataProvider {

	public final static String ACTION = "com.briterio.performers.model.provider.ArtistDataProvider";
	/**
	 * Receivers registered with subscribe match only intents with ACTION, which the artist
	 * download's onCompleted sends.
	 */
	public final static IntentFilter INTENT_FILTER = new IntentFilter(ACTION);

	private ArtistRepository mArtistRepository;
	private PerformanceRepository mPerformanceRepository;
	private StageRepository mStageRepository;
	private ArtistService mArtistService;

	@Override
	public void onCreate(@NonNull Context context) {
		super.onCreate(context);
		mArtistService = Api.get(getContext()).create(ArtistService.class);
		mArtistRepository = (ArtistRepository) database.getRepository(Artist.class);
		mPerformanceRepository = (PerformanceRepository) database.getRepository(Performance.class);
		mStageRepository = database.getRepository(Stage.class);
	}

	public void sync() {

		// Festival and edition are read once and captured by both paged calls, so every page of
		// both downloads uses the same values.
		final String festival = Api.festival(getContext());
		final String edition = Api.edition(getContext());

		new PagedCall<Artist>() {

			@Override
			protected ApiResult<Artist> onCall(@Nullable String modificationDate, int pageNumber) {
				// Asks for 50 items per page; page 1 is sent with a null page number and later
				// pages with their own, so page 3 sends 3.
				return mArtistService.getArtists(modificationDate, festival, edition, 50, pageNumber == 1 ? null : Integer.valueOf(pageNumber));
			}

			@Override
			protected void onReceivedObject(@NonNull Artist artist) {
				// A deleted artist only reports its deletion time and is removed by id; its stored
				// performances are not touched here and nothing below runs for it.
				if (artist.deleted_at != null) {
					announceModificationDate(artist.deleted_at);
					mArtistRepository.deleteById(artist.getId());
					return;
				} else {
					announceModificationDate(artist.modified_at);

					if (artist.performances != null) {
						for (Performance performance : artist.performances) {
							// A deleted or unpublished performance is removed from storage; any
							// other is linked to this artist by id and saved, so its stored
							// artist_id comes from the enclosing artist, not from the performance
							// payload.
							if (performance.deleted_at != null || !performance.published) {
								mPerformanceRepository.deleteById(performance.getId());
							} else {
								performance.artist_id = artist.getId();
								mPerformanceRepository.addOrUpdate(performance);
							}
						}
					}

					// Only tracks that report themselves complete are kept; with no tracks the
					// list stays empty and is still serialised below.
					List<MusicTrack> tracks = new Vector<>();
					if (artist.tracks != null) {
						for (MusicTrack track : artist.tracks) {
							if (track.isComplete()) {
								tracks.add(track);
							}
						}
					}
					// Remove line break or whitespaces
					if (artist.website != null) {
						artist.website = artist.website.replace("\n","").trim();
					}
					if (artist.twitter != null) {
						artist.twitter = artist.twitter.replace("\n","").trim();
					}
					if (artist.facebook != null) {
						artist.facebook = artist.facebook.replace("\n","").trim();
					}
					// The Spotify id is cleaned here before the loop below copies it into each
					// track, so tracks get the trimmed value; the Deezer id is copied as received.
					if (artist.spotify_artist_id != null) {
						artist.spotify_artist_id = artist.spotify_artist_id.replace("\n","").trim();
					}
					/**
					 * Transfer the artist Spotify and deezer data into the music tracks
					 */
					for (MusicTrack track : tracks) {
						track.artist_spotify_id = artist.spotify_artist_id;
						track.artist_deezer_id = artist.deezer_artist_id;
					}
					// The kept tracks are stored as one JSON string, an empty list becoming "[]",
					// and the artist is then saved with addOrUpdate.
					artist.tracks_json = Api.getGson().toJson(tracks);
					mArtistRepository.addOrUpdate(artist);
				}
			}

			@Override
			protected void onFailure(int status, RetrofitError error) {
				super.onFailure(status, error);
			}

			@Override
			protected void onCompleted() {
				// Only the artist download broadcasts on completion; the stage download below
				// sends nothing.
				super.onCompleted();
				Intent intent = new Intent(ACTION);
				LocalBroadcastManager.getInstance(ArtistDataProvider.this.getContext()).sendBroadcast(intent);
			}
		}.start(getContext(), Artist.class, "artists");

		// The stages that the performances take place on.
		new PagedCall<Stage>() {

			@Override
			protected ApiResult<Stage> onCall(@Nullable String modificationDate, int pageNumber) {
				return mArtistService.getStages(modificationDate, festival, edition, 50, pageNumber == 1 ? null : Integer.valueOf(pageNumber));
			}

			@Override
			protected void onReceivedObject(@NonNull Stage stage) {
				// Stages are saved as received, with no check for deletion.
				mStageRepository.addOrUpdate(stage);
			}
		}.start(getContext(), Stage.class, "stages");

        // Reminders are resynced once both paged calls have been started.
        DataProviders.from(getContext()).get(ReminderDataProvider.class).syncRemindersWithData();
	}

	public List<Artist> getAll() {
		return mArtistRepository.findAll();
	}

	@Nullable
	public Artist find(@NonNull String id) {
		Artist artist = mArtistRepository.findById(id);
		if (artist == null) {
			return null;
		}
		// deserialise is given Gson from Api.getGson(), the same source sync uses to write
		// tracks_json.
		artist.deserialise(Api.getGson());
		return artist;
	}

	public boolean has(@NonNull String id) {
		return mArtistRepository.exists(id);
	}

	@Nullable
	public Performance findPerformance(@NonNull String id) {
		return mPerformanceRepository.findById(id);
	}

	public void subscribe(@NonNull BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, INTENT_FILTER);
	}

	public void unsubscribe(@NonNull BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
	}

	public CursorCollection<Performance> getByArtists(String... artistIds) {
		// A null array gives null, but an empty array gives a collection over a null cursor,
		// because cursorFindPerformancesByArtistId returns null when there are no ids.
		if (artistIds == null) {
			return null;
		}
		return new CursorCollection<>(mPerformanceRepository, mPerformanceRepository.cursorFindPerformancesByArtistId(artistIds));
	}

	/**
	 * What has this done?
	 * It gets all the performances for the given day and returns them,
	 * the raw performances themselves.
	 *
	 * If favoritesOnly is false, it will not prune any data.
	 *
	 * If favoritesOnly is true, it will get the set of all the favorites and pass them to
	 * {@link PerformanceRepository#cursorFindByDay(int, String[])}, which prunes
	 * all other artists.
	 */
	public CursorCollection<Performance> getByDay(int editionDayId, boolean favoritesOnly) {
		if (!favoritesOnly) {
			return this.getByDay(editionDayId);
		}
		FavoritesDataProvider favoritesDataProvider = DataProviders.from(getContext()).get(FavoritesDataProvider.class);
		Set<String> favoritesHashSet = favoritesDataProvider.getFavorites();

		// An empty favorites set would make makePlaceholders throw inside cursorFindByDay, so it
		// gives an empty list.
		String[] favoritesArray = new String[favoritesHashSet.size()];
		favoritesHashSet.toArray(favoritesArray);
		if (favoritesArray.length == 0) {
			return new CursorCollection<>(mPerformanceRepository, null);
		}

		// Unlike the day query without favorites, this one keeps performances of every
		// artist_type; it still drops those with equal start and end times or no stage.
		return new CursorCollection<>(mPerformanceRepository, mPerformanceRepository.cursorFindByDay(editionDayId, favoritesArray));
	}

	public CursorCollection<Performance> getByDay(int editionDayId) {
		// Drops performances with equal start and end times, with no stage, or of
		// Performance.SPECIAL_ARTIST_TYPE, sorted by start time.
		return new CursorCollection<>(mPerformanceRepository, mPerformanceRepository.cursorFindByDay(editionDayId));
	}

	public CursorCollection<Performance> getLineup(int dayId) {
		// GROUP BY artist_id gives one row per artist, sorted by priority, then start time, then
		// artist name; no filter on times or stage applies here.
		return new CursorCollection<>(mPerformanceRepository, mPerformanceRepository.cursorFindLineup(dayId));
	}

	public CursorCollection<Performance> getLineup(int dayId, int stageId) {
		// Same grouping and order as getLineup(int), limited to one stage.
		return new CursorCollection<>(mPerformanceRepository, mPerformanceRepository.cursorFindLineup(dayId, stageId));
	}

	/**
	 * The stages with performances on the given day.
	 */
	@NonNull
	public CursorCollection<Stage> getStages(int dayId) {
		// A stage counts only if it has a performance that day whose start and end times differ.
		return new CursorCollection<>(mStageRepository, mStageRepository.cursorFindForDay(dayId));
	}

	@NonNull
	public CursorCollection<Artist> search(@NonNull String keyword) {
		// Matches any artist whose name contains the keyword, so "dj" finds "Big DJ Set" under
		// SQLite's default ASCII case-insensitive LIKE; the query starts from Performance, so
		// artists without performances are not found, and DISTINCT returns each artist once.
		return new CursorCollection<>(mArtistRepository, mArtistRepository.cursorSearch(keyword));
	}

	@Nullable
	public Pair<Long, Long> getDayTimewindow(int day) {
		// The pair is (earliest start, latest end) in epoch milliseconds over that day's
		// performances with differing start and end; null when there are none or a time cannot be
		// parsed.
		return mPerformanceRepository.findDayWindow(day);
	}

	public void deleteAll() {
		// Stages are left in place.
		mArtistRepository.deleteAll();
		mPerformanceRepository.deleteAll();
	}

}
