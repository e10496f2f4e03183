/*
 * Gson target for a mission collection; the "@"-prefixed keys and "member" map through
 * SerializedName to ordinary property names.
 */
package com.rallalix.goosechase.model.mission

import com.google.gson.annotations.SerializedName

data class MissionsResponse(
    @SerializedName("@context")
    val context: String,

    @SerializedName("@id")
    val id: String,

    @SerializedName("@type")
    val type: String,

    @SerializedName("totalItems")
    val totalItems: Int,

    @SerializedName("member")
    val members: List<Mission>
)
