/*
 * Gson target for a collection of MissionResponse entries; the "@context", "@id" and "@type" keys
 * map to plain properties and "member" maps to members.
 */
package com.rallalix.goosechase.model.mission_response

import com.google.gson.annotations.SerializedName

data class MissionResponsesResponse(
    @SerializedName("@context")
    val context: String,

    @SerializedName("@id")
    val id: String,

    @SerializedName("@type")
    val type: String,

    @SerializedName("totalItems")
    val totalItems: Int,

    @SerializedName("member")
    val members: List<MissionResponse>
)
