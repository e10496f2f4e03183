/*
 * Parcelable mission record that Gson fills, mapping the JSON key "@id" to idUrl, and that
 * Parcelize lets pass between Android components.
 */
package com.rallalix.goosechase.model.mission

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class Mission(
    @SerializedName("@id")
    val idUrl: String,
    val id: Int,
    val reference: String,
    val name: String,
    val mission: String,
    val points: Int,
    val type: Int,
) : Parcelable
