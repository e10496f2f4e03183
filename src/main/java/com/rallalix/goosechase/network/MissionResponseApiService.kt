/*
 * Posts mission responses and lists earlier ones; the post returns a Call the caller must run,
 * while the list call suspends.
 */
package com.rallalix.goosechase.network

import com.rallalix.goosechase.model.mission_response.MissionResponsePost
import com.rallalix.goosechase.model.mission_response.MissionResponsesResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface MissionResponseApiService {
    @POST("mission_responses")
    @Headers("Content-Type: application/ld+json")
    fun submitMissionResponse(
        @Body response: MissionResponsePost
    ): Call<Void>

    /**
     * The createdAt[before] value goes out as given, so callers format the cutoff themselves.
     */
    @GET("mission_responses")
    suspend fun getMissionResponses(@Query("createdAt[before]") createdAtBefore: String): MissionResponsesResponse
}
