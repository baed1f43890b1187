/*
 * Retrofit interface for the practical information endpoint, using the same path, header and
 * paging scheme as the POI service.
 */
package com.briterio.practical.model.api;

import com.briterio.base.model.api.ApiResult;
import com.briterio.practical.model.entity.Practical;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The festival API's practical information.
 */
public interface PracticalService {

    @GET("/festivals/{festivalName}/editions/{festivalYear}/practical")
    ApiResult<Practical> getPracticals(
            @Header("Last-Modified") String lastModified,
            @Path("festivalName") String festivalName,
            @Path("festivalYear") String festivalYear,
            @Query("maxperpage") int maxPerPage,
            @Query("p") Integer currentPage);
}
