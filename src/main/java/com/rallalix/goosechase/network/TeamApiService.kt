/*
 * Lists teams, optionally filtered by type, and patches one team by id with a TeamPatch body.
 */
package com.rallalix.goosechase.network

import com.rallalix.goosechase.model.team.TeamPatch
import com.rallalix.goosechase.model.team.TeamsResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Path
import retrofit2.http.Query

interface TeamApiService {
    /**
     * Retrofit omits a null type, so the request then carries no type filter.
     */
    @GET("teams")
    suspend fun getTeams(
        @Query("type") type: Int?
    ): TeamsResponse

    @PATCH("teams/{id}")
    fun patchTeam(
        @Path("id") teamId: Int,
        @Body update: TeamPatch
    ): Call<Void>
}
