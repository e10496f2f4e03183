/*
 * Fetches the mission list as a MissionsResponse from a suspend call.
 */
package com.rallalix.goosechase.network

import com.rallalix.goosechase.model.mission.MissionsResponse
import retrofit2.http.GET

interface MissionApiService {
    @GET("missions")
    suspend fun getMissions(): MissionsResponse
}
