/*
 * Retrofit interface for paging through a festival edition's cards and its card type settings.
 * Both calls send a Last-Modified header, fill the festival name and year into the path, and pass
 * the page size and page number as query parameters. Each call returns an ApiResult of the
 * matching server entity.
 */
package com.briterio.cards.model.api;

import com.briterio.base.model.api.ApiResult;
import com.briterio.cards.model.database.entity.ServerCard;
import com.briterio.cards.model.database.entity.ServerCardType;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Cards Service
 */

public interface CardsService {

    /**
     * Returns ServerCard items, which the ORM can store as they arrive.
     */
    @GET("/festivals/{festivalName}/editions/{festivalYear}/cards")
    ApiResult<ServerCard> getCards(
            @Header("Last-Modified") String lastModified,
            @Path("festivalName") String festivalName,
            @Path("festivalYear") String festivalYearString,
            @Query("maxperpage") int maxPerPage,
            @Query("p") Integer currentPage);

    /**
     * Returns ServerCardType rows holding per-type priorities and list limits.
     */
    @GET("/festivals/{festivalName}/editions/{festivalYear}/cardtypesettings")
    ApiResult<ServerCardType> getCardTypes(
            @Header("Last-Modified") String lastModified,
            @Path("festivalName") String festivalName,
            @Path("festivalYear") String festivalYear,
            @Query("maxperpage") int maxPerPage,
            @Query("p") Integer currentPage);
}
