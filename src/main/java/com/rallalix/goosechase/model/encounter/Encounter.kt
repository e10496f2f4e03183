/*
 * Plain record pairing a team string with optional coordinates.
 */
package com.rallalix.goosechase.model.encounter

data class Encounter(
    val team: String,
    val latitude: Double?,
    val longitude: Double?,
)
