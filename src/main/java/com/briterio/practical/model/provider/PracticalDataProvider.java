/*
 * Data provider for practical items. It holds the Retrofit service and the repository, both set up
 * in onCreate, which must run before any other method. sync walks the API's pages through a
 * PagedCall and applies each record to the database: records with deleted_at are deleted and the
 * rest are added or updated. The other methods only read the database, returning cursor-backed
 * collections or a single item.
 */
package com.briterio.practical.model.provider;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.collections.collections.observable.CursorCollection;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import com.briterio.base.model.api.Api;
import com.briterio.base.model.api.ApiResult;
import com.briterio.base.model.api.PagedCall;
import com.briterio.base.model.provider.DBDataProvider;
import com.briterio.practical.model.api.PracticalService;
import com.briterio.practical.model.entity.Practical;
import com.briterio.practical.model.repository.PracticalRepository;

import retrofit.RetrofitError;

/**
 * The festival's practical information, synced from the API.
 */
public class PracticalDataProvider extends DBDataProvider {

    private PracticalService mPracticalService;
    private PracticalRepository mPracticalRepository;

    @Override
    public void onCreate(@NonNull Context context) {
        super.onCreate(context);
        // The service comes from the shared Api setup; the repository is the one that Practical's
        // @Entity names, taken from the inherited database.
        mPracticalService = Api.get(context).create(PracticalService.class);
        mPracticalRepository = database.getRepository(Practical.class);
    }

    /**
     * Fetches what changed, on the calling thread.
     */
    public void sync() {
        // Festival and edition are read once, before paging starts, so every page asks for the
        // same edition.
        final String festival = Api.festival(getContext());
        final String edition = Api.edition(getContext());
        new PagedCall<Practical>() {
            @Override
            protected ApiResult<Practical> onCall(@Nullable String lastModified, int page) {
                // Up to 100 records a page. For page 1, p is sent as null, so the first request
                // carries no p parameter; page 2 sends p=2.
                return mPracticalService.getPracticals(lastModified, festival, edition, 100, page == 1 ? null : page);
            }

            @Override
            protected void onReceivedObject(@NonNull Practical practical) {
                // A deletion date marks a removed record. Both branches announce the record's date
                // to the PagedCall before writing, so deletions count toward the last modification
                // just like updates.
                if (practical.deleted_at != null) {
                    announceModificationDate(practical.deleted_at);
                    // Deleted by its string id, the same key that getId gives for addOrUpdate.
                    mPracticalRepository.deleteById(practical.getId());
                } else {
                    announceModificationDate(practical.modified_at);
                    mPracticalRepository.addOrUpdate(practical);
                }
            }

            @Override
            protected void onFailure(int status, RetrofitError error) {
                // Failures are only logged, with this provider as the source.
                ServiceProvider.get(LoggingService.class).log(PracticalDataProvider.this, error);
            }
        }.start(getContext(), Practical.class, "practical");
    }

    @NonNull
    public CursorCollection<Practical> getAll() {
        // The collection wraps an open cursor in priority-then-title order; the caller must close
        // it, as PracticalActivity does.
        return new CursorCollection<>(mPracticalRepository, mPracticalRepository.cursorFindAll());
    }

    @NonNull
    public CursorCollection<Practical> search(@NonNull String query) {
        // Title substring search, in the same order as getAll.
        return new CursorCollection<>(mPracticalRepository, mPracticalRepository.cursorSearch(query));
    }

    @Nullable
    public Practical find(@NonNull String id) {
        // Null when no row has this id.
        return mPracticalRepository.findById(id);
    }
}
