/*
 * Retrofit interface for one festival edition. Both arguments fill the URL path, and the call
 * returns the parsed Edition on the calling thread.
 */
package com.briterio.edition.model.api;

import com.briterio.edition.model.database.entity.Edition;

import retrofit.http.GET;
import retrofit.http.Path;

/**
 * The festival API's current edition.
 */
public interface EditionService {

    @GET("/festivals/{festivalName}/editions/{festivalYear}")
    Edition getEdition(@Path("festivalName") String festivalName, @Path("festivalYear") String festivalYear);
}
