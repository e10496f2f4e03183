package com.rallalix.goosechase.model.team

import com.google.gson.annotations.SerializedName

/**
 * color is a color name such as "red", which EncounterFragment maps to a Color constant.
 */
data class Team(
    @SerializedName("@id")
    val idUrl: String,
    val id: Int,
    val name: String,
    val color: String,
    val points: Int,
)
