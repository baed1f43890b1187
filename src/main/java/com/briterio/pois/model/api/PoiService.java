/*
 * Retrofit interface for the festival API's points of interest and their categories. Both calls
 * address one festival and edition through the path, send the last modification date as a header,
 * and page the results with maxperpage and p.
 */
package com.briterio.pois.model.api;

import com.briterio.base.model.api.ApiResult;
import com.briterio.pois.model.database.entity.Category;
import com.briterio.pois.model.database.entity.Poi;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The festival API's points of interest and their categories.
 */
public interface PoiService {

    @GET("/festivals/{festivalName}/editions/{festivalYear}/pois")
    ApiResult<Poi> getPois(
            @Header("Last-Modified") String lastModified,
            @Path("festivalName") String festivalName,
            @Path("festivalYear") String festivalYear,
            @Query("maxperpage") int maxPerPage,
            @Query("p") Integer currentPage);

    /**
     * Same header, path and paging scheme as getPois, for the category list.
     */
    @GET("/festivals/{festivalName}/editions/{festivalYear}/poicategories")
    ApiResult<Category> getCategories(
            @Header("Last-Modified") String lastModified,
            @Path("festivalName") String festivalName,
            @Path("festivalYear") String festivalYear,
            @Query("maxperpage") int maxPerPage,
            @Query("p") Integer currentPage);
}
