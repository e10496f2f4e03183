/*
 * Queries a team's missions by start-time cutoff and executed flag; callers must pre-format the
 * team and cutoff strings.
 */
package com.rallalix.goosechase.network

import com.rallalix.goosechase.model.team_mission.TeamMissionsResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface TeamMissionApiService {
    @GET("team_missions")
    suspend fun getTeamMissions(
        @Query("team") team: String,
        @Query("startTime[before]") startTimeBefore: String,
        @Query("executed") executed: Boolean,
    ): TeamMissionsResponse
}
