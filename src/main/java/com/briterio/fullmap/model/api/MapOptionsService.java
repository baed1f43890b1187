package com.briterio.fullmap.model.api;

import com.briterio.fullmap.model.MapOptions;

import retrofit.http.GET;
import retrofit.http.Path;

/**
 * The festival API's map options of the edition.
 */
public interface MapOptionsService {

    @GET("/festivals/{festivalName}/editions/{festivalYear}/mapoptions")
    MapOptions getMapOptions(@Path("festivalName") String festivalName, @Path("festivalYear") String festivalYear);
}
