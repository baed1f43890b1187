/*
 * Keeps a local database of points of interest and their categories in step with a paged remote
 * API, and answers list, map and search queries from that database. In sync, a paged POI fetch
 * either deletes or stores each item it receives, and caches each POI's marker and overlay images
 * to files. The category fetch is started only from the POI fetch's completion callback, so the
 * two run one after the other. Each completed fetch sends a local broadcast on ACTION, which
 * receivers registered through subscribe pick up. The service and repositories are set in
 * onCreate, so every other method needs onCreate to have run first.
 */
package com.briterio.pois.model.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import co.selrania.android.collections.collections.observable.CursorCollection;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;
import co.selrania.android.utils.StorageUtils;

import com.briterio.base.CoreApp;
import com.briterio.base.model.api.Api;
import com.briterio.base.model.api.ApiResult;
import com.briterio.base.model.api.PagedCall;
import com.briterio.base.model.provider.DBDataProvider;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.fullmap.model.provider.MapOptionsProvider;
import com.briterio.pois.model.api.PoiService;
import com.briterio.pois.model.database.entity.Category;
import com.briterio.pois.model.database.entity.Poi;
import com.briterio.pois.model.database.repository.CategoryRepository;
import com.briterio.pois.model.database.repository.PoiRepository;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.List;
import java.util.Vector;

import retrofit.RetrofitError;

public class PoiDataProvider extends DBDataProvider {

    /**
     * Filter for subscribing to data update broadcast.
     */
    public static final String ACTION = PoiDataProvider.class.getName();
    /**
     * Matches only ACTION. A full sync sends it twice: once when the POIs are done and once when
     * the categories are done.
     */
    public static final IntentFilter INTENT_FILTER = new IntentFilter(ACTION);

    /**
     * Null until onCreate assigns them.
     */
    private PoiService mPoiService;
    private PoiRepository mPoiRepository;
    private CategoryRepository mCategoryRepository;

    @Override
    public void onCreate(@NonNull final Context context) {
        super.onCreate(context);
        mPoiService = Api.get(context).create(PoiService.class);
        // The repositories are cast to their concrete types to reach the POI- and
        // category-specific queries used below, such as cursorFindByCategory and cursorSearch.
        mPoiRepository = (PoiRepository) database.getRepository(Poi.class);
        mCategoryRepository = (CategoryRepository) database.getRepository(Category.class);
    }

    public void sync() {
        // Festival and edition are read once into finals and captured by both paged calls, so the
        // POI and category fetches always ask for the same festival and edition.
        final String festival = Api.festival(getContext());
        final String edition = Api.edition(getContext());

        new PagedCall<Poi>() {

            @Override
            protected ApiResult<Poi> onCall(@Nullable String continuationToken, int page) {
                // Requests 100 items per page. Page 1 sends a null page number and later pages
                // send their own number, so page 3 sends 3, along with the continuation token
                // PagedCall passes in.
                return mPoiService.getPois(continuationToken, festival, edition, 100, page == 1 ? null : page);
            }

            @Override
            protected void onReceivedObject(@NonNull Poi poi) {
                // Both paths are resolved before the branch because deletion and re-download both
                // need them. Either may be null, hence the null checks below.
                File markerFile = poi.getCacheFile(PoiDataProvider.this.getContext(), "marker");
                File overlayFile = poi.getCacheFile(PoiDataProvider.this.getContext(), "overlay");

                // A non-null deleted_at marks a removed POI: its row and both cached image files
                // are dropped instead of stored.
                if (poi.deleted_at != null) {
                    // Each branch reports the item's own timestamp (deleted_at here, modified_at
                    // below) to the inherited announceModificationDate.
                    announceModificationDate(poi.deleted_at);
                    mPoiRepository.deleteById(poi.getId());
                    if (markerFile != null && markerFile.exists()) markerFile.delete();
                    if (overlayFile != null && overlayFile.exists()) overlayFile.delete();
                } else {
                    announceModificationDate(poi.modified_at);

                    // Coordinates are copied into a fresh list so that a null coordinatesList
                    // still serializes as the JSON array "[]" and not as null.
                    List<LatLng> latlngs = new Vector<>();

                    if (poi.coordinatesList != null) {
                        latlngs.addAll(poi.coordinatesList);
                    }

                    // Only the JSON text is persisted. find and getPoisForMap call
                    // deserializeCoordinates to rebuild coordinatesList from it.
                    poi.serializedCoordinates = Api.getGson().toJson(latlngs);

                    // When arMarker is null, serializedArMarker keeps whatever value it already
                    // had.
                    if(poi.arMarker != null)
                    {
                        poi.serializedArMarker = Api.getGson().toJson(poi.arMarker);
                    }

                    // An image with no sizes counts as absent. The old file is deleted before the
                    // asynchronous download starts, so the file is missing until the download
                    // finishes, which may be after the row below is saved.
                    if (poi.marker_image != null && poi.marker_image.size() != 0) {
                        if (markerFile != null && markerFile.exists()) markerFile.delete();
                        StorageUtils.downloadAsync(poi.marker_image.getUrl(-1), markerFile);
                    }
                    if (poi.overlay_image != null && poi.overlay_image.size() != 0) {
                        if (overlayFile != null && overlayFile.exists()) overlayFile.delete();
                        StorageUtils.downloadAsync(poi.overlay_image.getUrl(-1), overlayFile);
                    }

                    // The row is written whether or not the image downloads have finished.
                    mPoiRepository.addOrUpdate(poi);
                }
            }

            @Override
            protected void onFailure(int page, RetrofitError error) {
                super.onFailure(page, error);
                // Base failure handling runs first, then the error is logged with this provider as
                // its source.
                ServiceProvider.get(LoggingService.class).log(PoiDataProvider.this, error);
            }

            @Override
            protected void onCompleted() {
                super.onCompleted();

                // inform listeners about just updated data
                Intent intent = new Intent(ACTION);
                // Subscribers hear about the POI data here, before the categories are fetched.
                LocalBroadcastManager.getInstance(PoiDataProvider.this.getContext()).sendBroadcast(intent);

                // after fetching pois, retrieve categories, too
                new PagedCall<Category>() {

                    @Override
                    protected ApiResult<Category> onCall(@Nullable String continuationToken, int page) {
                        // Categories are paged the same way as POIs: 100 per page, with a null
                        // page number for page 1.
                        return mPoiService.getCategories(continuationToken, festival, edition, 100, page == 1 ? null : page);
                    }

                    @Override
                    protected void onReceivedObject(@NonNull Category category) {
                        // As with POIs, a non-null deleted_at removes the category instead of
                        // storing it.
                        if (category.deleted_at != null) {
                            announceModificationDate(category.deleted_at);
                            mCategoryRepository.deleteById(category.getId());
                        } else {
                            announceModificationDate(category.modified_at);

                            // Set stroke color
                            if (!TextUtils.isEmpty(category.color)) {
                                // Normalises the stored color to a '#'-prefixed string, for
                                // example " ff8800 " becomes "#ff8800", which is the form
                                // Color.parseColor and AbstractPoiView rely on.
                                category.color = category.color.trim();
                                if (!category.color.startsWith("#")) {
                                    category.color = "#" + category.color;
                                }

                                try {
                                    // Parse color
                                    int color = Color.parseColor(category.color);
                                    float[] hsv = new float[3];
                                    Color.colorToHSV(color, hsv);

                                    // Darken color, stroke color is 0.8*color
                                    hsv[2] = hsv[2] * 0.8f; // value component
                                    int strokeColor = Color.HSVToColor(hsv);

                                    // Save stroke color
                                    category.strokeColor = String.format("#%06X", 0xFFFFFF & strokeColor);
                                } catch (Exception e) {
                                    category.color = null;
                                    category.strokeColor = null;
                                }
                            } else {
                                // A missing or empty color clears both fields, so the view falls
                                // back to a transparent background.
                                category.color = null;
                                category.strokeColor = null;
                            }

                            mCategoryRepository.addOrUpdate(category);
                        }
                    }

                    @Override
                    protected void onFailure(int page, RetrofitError error) {
                        super.onFailure(page, error);
                        ServiceProvider.get(LoggingService.class).log(PoiDataProvider.this, error);
                    }

                    @Override
                    protected void onCompleted() {
                        super.onCompleted();

                        // inform listeners about just updated data
                        Intent intent = new Intent(ACTION);
                        // Second broadcast of the sync, sent once the categories are stored.
                        LocalBroadcastManager.getInstance(PoiDataProvider.this.getContext()).sendBroadcast(intent);

                        CoreApp.from(PoiDataProvider.this.getContext()).broadcastMenuUpdate();
                    }

                }.start(PoiDataProvider.this.getContext(), Category.class, "poicategories");
            }

        }.start(getContext(), Poi.class, "pois");
    }

    @Nullable
    public Poi find(@NonNull final String id) {
        // Returns null for an unknown id. Otherwise coordinatesList is rebuilt from the stored
        // JSON, because the row holds only the serialized form.
        Poi poi = mPoiRepository.findById(id);

        if (poi == null) {
            return null;
        }

        poi.deserializeCoordinates(Api.getGson());
        return poi;
    }

    @NonNull
    public List<Category> getNonEmptyCategories() {
        Cursor cursor = mCategoryRepository.cursorFindNonEmpty();
        // The list is fully built before the cursor is closed, so the returned list does not
        // depend on the cursor.
        List<Category> categories = mCategoryRepository.getObjectListFromCursor(cursor);
        cursor.close();

        return categories;
    }

    @NonNull
    public List<Category> getAllCategories() {
        Cursor cursor = mCategoryRepository.cursorFindAll();
        List<Category> categories = mCategoryRepository.getObjectListFromCursor(cursor);
        cursor.close();

        return categories;
    }

    @Nullable
    public Category findCategoryById(@NonNull String categoryId) {
        // Unlike find, this returns the category exactly as the repository gives it.
        return mCategoryRepository.findById(categoryId);
    }

    @NonNull
    public CursorCollection<Poi> getByCategory(final int categoryId) {
        // The returned collection wraps a live cursor. The caller holds it and should close it
        // when done, as getPoisForMap does with its own collection.
        return new CursorCollection<>(mPoiRepository, mPoiRepository.cursorFindByCategory(categoryId));
    }

    public void subscribe(@NonNull BroadcastReceiver receiver) {
        // The receiver gets both ACTION broadcasts of each sync. Each subscribe needs a matching
        // unsubscribe with the same receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                receiver, INTENT_FILTER);
    }

    public void unsubscribe(@NonNull BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    public boolean hasData() {
        Cursor cursor = mPoiRepository.cursorFindForList();
        try {
            // Counts the rows returned by the list query. The finally block closes the cursor even
            // if getCount throws.
            return cursor.getCount() != 0;
        } finally {
            cursor.close();
        }
    }

    @NonNull
    public List<Poi> getPoisForMap() {
        CursorCollection<Poi> pois = new CursorCollection<>(mPoiRepository, mPoiRepository.cursorFindForMap());

        List<Poi> poisList = new Vector<>(pois.size());
        Poi poi;
        // Size is read once into n. Null items are skipped, and each kept POI has its coordinates
        // rebuilt before the filter checks them.
        for (int i = 0, n = pois.size(); i < n; i++) {
            poi = pois.getItem(i);
            if (poi == null) {
                continue;
            }

            poi.deserializeCoordinates(Api.getGson());

			/*
			 * Don't add POIs without any coordinates
			 */
            if (poi.coordinatesList != null && poi.coordinatesList.size() > 0) {
				/*
				 * Also make sure POIs don't end up in the list, without a category_id
				 */
                if (!TextUtils.isEmpty(poi.category_id)) {
                    poisList.add(poi);
                }
            }
        }

        // Closed after copying, so the returned list outlives the cursor.
        pois.close();

        return poisList;
    }

    @NonNull
    public CursorCollection<Poi> search(@NonNull String query) {
        MapOptionsProvider mapOptionsProvider = DataProviders.from(getContext()).get(MapOptionsProvider.class);
        // Only when map options exist and are explicitly unpublished does this return an empty
        // collection on a null cursor. A missing provider or missing options falls through to a
        // normal search.
        if (mapOptionsProvider != null && mapOptionsProvider.getMapOptions() != null && !mapOptionsProvider.getMapOptions().published) {
            return new CursorCollection<>(mPoiRepository, null);
        } else {
            return new CursorCollection<>(mPoiRepository, mPoiRepository.cursorSearch(query));
        }
    }

    public void deleteAll() {
        // POI rows are deleted first, then category rows.
        mPoiRepository.deleteAll();
        mCategoryRepository.deleteAll();
    }
}
