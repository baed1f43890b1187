/*
 * Keeps the ids of favorited artists and points of interest as two string sets in a private
 * SharedPreferences file, loaded into memory in onCreate and written back on each change. Every
 * change also sends a local broadcast, one action for artists and one for POIs, which receivers
 * get after calling the matching subscribe method. The ids are turned into cursor-backed
 * collections through the artist, performance and POI repositories. onCreate must run first, since
 * every other method reads the sets or repositories it fills.
 */
package com.briterio.performers.model.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import co.selrania.android.collections.collections.observable.CursorCollection;

import com.briterio.base.model.provider.DBDataProvider;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.database.entity.Performance;
import com.briterio.performers.model.database.repository.ArtistRepository;
import com.briterio.performers.model.database.repository.PerformanceRepository;
import com.briterio.pois.model.database.entity.Poi;
import com.briterio.pois.model.database.repository.PoiRepository;

import java.util.HashSet;
import java.util.Set;

/**
 * DataProvider for favorited artists and POIs
 */
public class FavoritesDataProvider extends DBDataProvider {

	/**
	 * Each action is the class name plus a suffix, so artist and POI changes reach different
	 * receivers.
	 */
	public static final String ACTION_ARTISTS = FavoritesDataProvider.class.getName() + ".artist";
	public final static IntentFilter INTENT_FILTER_ARTISTS = new IntentFilter(ACTION_ARTISTS);

	public static final String ACTION_POIS = FavoritesDataProvider.class.getName() + ".poi";
	public final static IntentFilter INTENT_FILTER_POIS = new IntentFilter(ACTION_POIS);

	private static final String KEY_ARTISTS = "artists";
	private static final String KEY_POIS = "pois";

	private Set<String> mFavoriteArtists;
	private Set<String> mFavoritePois;

	private ArtistRepository mArtistRepository;
	private PerformanceRepository mPerformanceRepository;
	private PoiRepository mPoiRepository;

	@Override
	public void onCreate(@NonNull Context context) {
		super.onCreate(context);
		// With nothing stored yet, each set starts empty.
		mFavoriteArtists = getPrefs().getStringSet(KEY_ARTISTS, new HashSet<String>());
		mFavoritePois = getPrefs().getStringSet(KEY_POIS, new HashSet<String>());

		mArtistRepository = (ArtistRepository) database.getRepository(Artist.class);
		mPerformanceRepository = (PerformanceRepository) database.getRepository(Performance.class);
		mPoiRepository = (PoiRepository) database.getRepository(Poi.class);
	}

	/**
	 * Check if the given Artist is favorited
	 */
	public boolean isFavorited(int artistId) {
		// Ids are kept as decimal strings, so artist 42 is looked up as "42".
		return mFavoriteArtists.contains(String.valueOf(artistId));
	}

	/**
	 * Checks wether a given POI is favorited
	 */
	public boolean isFavoritedPoi(int poiId) {
		return mFavoritePois.contains(String.valueOf(poiId));
	}

	/**
	 * Favorite or unfavorite an artist and notify the subscribers that
	 * a favorite changed
	 */
	public boolean setFavorited(int artistId, boolean favorite) {
		if (favorite) {
			// Adding an id already present or removing one that is absent leaves the set
			// unchanged, yet the broadcast and the writes below still happen.
			mFavoriteArtists.add(String.valueOf(artistId));
		} else {
			mFavoriteArtists.remove(String.valueOf(artistId));
		}
		// Subscribers are told before the set is persisted; the key is removed and committed, then
		// the whole set is written and committed in a second edit.
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(ACTION_ARTISTS));
		getPrefs().edit().remove(KEY_ARTISTS).commit();
		getPrefs().edit().putStringSet(KEY_ARTISTS, mFavoriteArtists).commit();
		// Returns the requested state, not whether the set changed.
		return favorite;
	}

	public boolean setFavoritedPoi(int poiId, boolean favorite) {
		if (favorite) {
			mFavoritePois.add(String.valueOf(poiId));
		} else {
			mFavoritePois.remove(String.valueOf(poiId));
		}
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(ACTION_POIS));
		getPrefs().edit().remove(KEY_POIS).commit();
		// Unlike the artist path, the final write uses apply, so it reaches disk in the
		// background.
		getPrefs().edit().putStringSet(KEY_POIS, mFavoritePois).apply();
		return favorite;
	}

	@NonNull
	public Set<String> getFavorites() {
		// This is the same set instance that setFavorited changes, so the caller sees later
		// changes.
		return mFavoriteArtists;
	}

	/**
	 * Get a Cursorcollection of all performances of the favorited artists
	 */
	@NonNull
	public CursorCollection<Performance> getFavoritePerformances() {
		String[] artistIds = new String[mFavoriteArtists.size()];
		mFavoriteArtists.toArray(artistIds);
		// With no favorites the id array is empty, the repository returns a null cursor, and the
		// collection is built over it.
		return new CursorCollection<>(mPerformanceRepository, mPerformanceRepository.cursorFindPerformancesByArtistId(artistIds));
	}

	@NonNull
	public CursorCollection<Poi> getFavoritePois() {
		String[] poiIds = new String[mFavoritePois.size()];
		mFavoritePois.toArray(poiIds);
		return new CursorCollection<>(mPoiRepository, mPoiRepository.cursorFindBy(poiIds));
	}

	@NonNull
	public CursorCollection<Artist> getFavoriteArtists() {
		String[] artistIds = new String[mFavoriteArtists.size()];
		mFavoriteArtists.toArray(artistIds);
		// cursorFindByArtistId also returns null for an empty array, so no favorites gives a
		// collection over a null cursor.
		return new CursorCollection<>(mArtistRepository, mArtistRepository.cursorFindByArtistId(artistIds));
	}

	@NonNull
	private SharedPreferences getPrefs() {
		// Both sets live in the "allfavorites" file, under the keys artists and pois.
		return getContext().getSharedPreferences("allfavorites", Context.MODE_PRIVATE);
	}

	public void subscribeOnArtists(@NonNull BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, INTENT_FILTER_ARTISTS);
	}

	public void unsubscribeFromArtists(@NonNull BroadcastReceiver receiver) {
		// unregisterReceiver drops the receiver from every filter, so a receiver registered for
		// both artists and POIs stops getting POI notifications as well.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
	}

	public void subscribeOnPois(@NonNull BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, INTENT_FILTER_POIS);
	}

	public void unsubscribeFromPois(@NonNull BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
	}
}
