/*
 * Retrofit calls for a user's favorites, friends and recommendations, addressed by numeric user id
 * and run synchronously on the calling thread. The list calls are paged by maxperpage and p, and a
 * null page leaves p out of the query.
 */
package com.briterio.login.model.api;

import com.briterio.base.model.api.ApiResult;
import com.briterio.login.model.database.entity.Friend;
import com.briterio.login.model.model.ArtistIdRef;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface IUserService
{
    @GET("/users/{id}/favorites")
    ApiResult<ArtistIdRef> getFavorites(@Path("id") long id, @Query("maxperpage") int maxPerPage, @Query("p") Integer page);

    @GET("/users/{id}/friends")
    ApiResult<Friend> getFriends(@Path("id") long id, @Query("maxperpage") int maxPerPage, @Query("p") Integer page, @Query("edition-identifier") String edition);

    /**
     * The whole list goes in the PUT body, and the response is left untyped.
     */
    @PUT("/users/{id}/favorites")
    Object replaceFavorites(@Path("id") long id, @Body List<ArtistIdRef> entities);

    /**
     * The Last-Modified value is sent as a request header. The edition goes under
     * editionIdentifier here, not edition-identifier as in getFriends.
     */
    @GET("/users/{id}/recommendations")
    ApiResult<ArtistIdRef> getRecommendations(@Header("Last-Modified") String lastModified, @Path("id") long id, @Query("editionIdentifier") String edition, @Query("maxperpage") int maxPerPage, @Query("p") Integer page);
}
