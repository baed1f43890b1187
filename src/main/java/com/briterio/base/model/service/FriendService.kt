/*
 * Service contract for live friend locations: an optional stream of LiveFriend lists, a nullable
 * distance to a point, a way to supply the device location, and AR capability checks.
 */
package com.briterio.base.model.service

import android.location.Location
import co.selrania.android.serviceprovider.core.IService
import com.google.android.gms.maps.model.LatLng
import rx.Observable

interface FriendService : IService {

    fun getLiveFriendsData(): Observable<List<LiveFriend>>?

    fun getDistanceTo(location: LatLng): Int?

    fun setLocation(location: Location)

    fun deviceSupportsAr(): Boolean

    fun isArCoreInstalled(): Boolean

}
