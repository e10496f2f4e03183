package com.rallalix.goosechase.model.team

import com.google.gson.annotations.SerializedName

/**
 * Same envelope as MissionsResponse.
 */
data class TeamsResponse(
    @SerializedName("@context")
    val context: String,

    @SerializedName("@id")
    val id: String,

    @SerializedName("@type")
    val type: String,

    @SerializedName("totalItems")
    val totalItems: Int,

    @SerializedName("member")
    val members: List<Team>
)
