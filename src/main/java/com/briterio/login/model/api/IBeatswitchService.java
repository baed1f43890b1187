/*
 * Retrofit interface for the remote fan service. Each call returns an Observable, so the request
 * is made when it is subscribed. createFan registers a fan for an event, createIdentity attaches
 * an identity to a fan, and ping checks whether the service is reachable.
 */
package com.briterio.login.model.api;

import com.briterio.login.model.model.beatswitch.BeatSwitchFan;
import com.briterio.login.model.model.beatswitch.BeatswitchFanObject;
import com.briterio.login.model.model.beatswitch.BeatswitchIdentityObject;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

import rx.Observable;

public interface IBeatswitchService
{
    @POST("/events/{event_id}/fans")
    Observable<BeatSwitchFan> createFan(@Path("event_id") String eventId,@Header("Authorization") String token, @Body BeatswitchFanObject fan);

    /**
     * Both path values fill the url segments, and the token is sent in the Authorization header as
     * in createFan.
     */
    @POST("/events/{event_id}/fans/{fan_id}/identities")
    Observable<Response> createIdentity(@Path("event_id") String eventId, @Path("fan_id") String fanId, @Header("Authorization") String token,@Body BeatswitchIdentityObject identity);

    @GET("/ping")
    Observable<Response> ping();
}
