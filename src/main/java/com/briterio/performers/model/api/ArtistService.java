/*
 * Retrofit interface for paged lists of an edition's artists and stages. Each call returns the
 * parsed body directly, so it blocks and must run off the main thread.
 */
package com.briterio.performers.model.api;

import com.briterio.base.model.api.ApiResult;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.database.entity.Stage;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The festival API's artists, each with its performances, and its stages.
 */
public interface ArtistService {

    /**
     * Fetches one page of artists for a festival name and edition year, with maxperpage rows per
     * page. A null currentPage leaves out the p parameter.
     */
    @GET("/festivals/{festivalName}/editions/{festivalYear}/artists")
    ApiResult<Artist> getArtists(
            @Header("Last-Modified") String lastModified,
            @Path("festivalName") String festivalName,
            @Path("festivalYear") String festivalYear,
            @Query("maxperpage") int maxPerPage,
            @Query("p") Integer currentPage);

    /**
     * Same paging and header as getArtists, for the edition's stages.
     */
    @GET("/festivals/{festivalName}/editions/{festivalYear}/stages")
    ApiResult<Stage> getStages(
            @Header("Last-Modified") String lastModified,
            @Path("festivalName") String festivalName,
            @Path("festivalYear") String festivalYear,
            @Query("maxperpage") int maxPerPage,
            @Query("p") Integer currentPage);
}
