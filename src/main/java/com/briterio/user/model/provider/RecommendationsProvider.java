/*
 * Keeps a persisted list of recommended artist entries, each stored as a Triplet of artist id
 * string, type and optional extra, and a separate persisted set of ids the user removed.
 * addArtistIds merges new ids into the stored list, skipping ids already listed, removed before,
 * or favorited. remove drops an entry and records its id in the removed set, so later addArtistIds
 * calls skip that id. All reads and writes go through RecommendationsPreferences.
 */
package com.briterio.user.model.provider;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.briterio.base.model.provider.DBDataProvider;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.user.model.preferences.RecommendationsPreferences;

import java.util.List;
import java.util.Set;

public class RecommendationsProvider extends DBDataProvider {
    /**
     * Type tags are stored as the second element of each entry's Triplet.
     */
    public static final String TYPE_FACEBOOK = "facebook";
    public static final String TYPE_SPOTIFY_SUGGESTIONS = "spotify_suggestions";
    public static final String TYPE_SPOTIFY_RECOMMENDED = "spotify_recommended";

    /**
     * Passes a null extra, so each new entry is a two-element Triplet whose third is null.
     */
    public void addArtistIds(@NonNull List<Integer> artistIds, @NonNull String type) {
        addArtistIds(artistIds, type, null);
    }

    public void addArtistIds(@NonNull List<Integer> artistIds, @NonNull String type, @Nullable String extra) {
        // New entries are appended to this same list, so a second copy of an id within artistIds
        // is caught by the first check below.
        List<Triplet<String, String, String>> oldArtistIds = getArtistIds();
        FavoritesDataProvider favoritesDataProvider = DataProviders.from(getContext()).get(FavoritesDataProvider.class);

        for (Integer id : artistIds) {
            boolean add = true;
            for (Triplet<String, String, String> oldArtistId : oldArtistIds) {
                // Ids are stored as decimal strings, so id 42 matches a stored "42".
                if (oldArtistId.first.equals(String.valueOf(id))) {
                    add = false;
                    break;
                }
            }

            // Ids recorded by remove are never re-added.
            Set<String> removedIds = RecommendationsPreferences.getRemovedArtistIds(getContext());
            for (String oldRemoved : removedIds) {
                if (TextUtils.equals(oldRemoved, String.valueOf(id))) {
                    add = false;
                    break;
                }
            }

            // Already-favorited artists are not recommended.
            if (favoritesDataProvider.isFavorited(id)) {
                add = false;
            }

            if (add) {
                if (extra == null) {
                    oldArtistIds.add(new Triplet<>(String.valueOf(id), type));
                } else {
                    oldArtistIds.add(new Triplet<>(String.valueOf(id), type, extra));
                }
            }
        }

        // The whole merged list is written once, after all ids are checked.
        RecommendationsPreferences.storeArtistIds(getContext(), oldArtistIds);
    }

    @NonNull
    public List<Triplet<String, String, String>> getArtistIds() {
        return RecommendationsPreferences.loadArtistIds(getContext());
    }

    public void remove(int id) {
        List<Triplet<String, String, String>> artistIds = getArtistIds();
        // Walks from the end and stops at the first match, so only the last entry with this id is
        // removed.
        for (int i = artistIds.size() - 1; i >= 0; i--) {
            if (artistIds.get(i).first.equals(String.valueOf(id))) {
                artistIds.remove(i);
                break;
            }
        }
        RecommendationsPreferences.storeArtistIds(getContext(), artistIds);

        // Recording the id here is what keeps addArtistIds from bringing it back.
        Set<String> removedIds = RecommendationsPreferences.getRemovedArtistIds(getContext());
        if (!removedIds.contains(String.valueOf(id))) {
            removedIds.add(String.valueOf(id));
        }
        RecommendationsPreferences.storeRemovedArtistIds(getContext(), removedIds);
    }

}
