/*
 * Outgoing payload: response defaults to empty, file fields default to null, and coordinates must
 * be passed explicitly.
 */
package com.rallalix.goosechase.model.mission_response

data class MissionResponsePost(
    val mission: String,
    val team: String,
    val response: String = "",
    val fileName: String? = null,
    val content: String? = null,
    val extension: String? = null,
    val latitude: Double?,
    val longitude: Double?,
)
