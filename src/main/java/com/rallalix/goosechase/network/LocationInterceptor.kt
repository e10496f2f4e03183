/*
 * Adds the device's last known coordinates from LocationStore as X-Latitude and X-Longitude
 * headers to each outgoing request, and leaves the request unchanged when no location is stored
 * yet.
 */
package com.rallalix.goosechase.network

import android.util.Log
import com.rallalix.goosechase.location.LocationStore
import okhttp3.Interceptor
import okhttp3.Response

class LocationInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val lastLocation = LocationStore.lastLocation

        val newRequestBuilder = originalRequest.newBuilder()
        if (lastLocation != null) {
            newRequestBuilder.addHeader("X-Latitude", lastLocation.latitude.toString())
            newRequestBuilder.addHeader("X-Longitude", lastLocation.longitude.toString())
        }

        // Logs on every request, including when lastLocation is null and no header was added.
        Log.d("LocationInterceptor", "Location added to request: $lastLocation")

        val newRequest = newRequestBuilder.build()
        return chain.proceed(newRequest)
    }

}
