/*
 * Declares the Retrofit endpoint that posts an Encounter, serialized by the Gson converter, to the
 * backend's encounters path.
 */
package com.rallalix.goosechase.network

import com.rallalix.goosechase.model.encounter.Encounter
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface EncounterApiService {
    @POST("encounters")
    @Headers("Content-Type: application/ld+json")
    fun submitEncounter(
        @Body encounter: Encounter
    ): Call<Void>
}
