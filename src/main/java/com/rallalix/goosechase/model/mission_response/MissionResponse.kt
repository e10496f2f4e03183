/*
 * Pairs a Team object with optional latitude and longitude.
 */
package com.rallalix.goosechase.model.mission_response

import com.rallalix.goosechase.model.team.Team

data class MissionResponse(
    val team: Team,
    val latitude: Double?,
    val longitude: Double?,
)
