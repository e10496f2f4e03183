/*
 * Keeps the selected team across restarts as Gson JSON in private SharedPreferences. init must run
 * first, because prefs is lateinit. Setting null passes null to putString, which removes the key,
 * so reading gives null again.
 */
package com.rallalix.goosechase.utils

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.rallalix.goosechase.model.team.Team

object PreferencesHelper {
    private lateinit var prefs: SharedPreferences
    private val gson = Gson()

    fun init(context: Context) {
        prefs = context.getSharedPreferences("goosechase_prefs", Context.MODE_PRIVATE)
    }

    /**
     * Kept as JSON, so the chosen team survives a restart.
     */
    var selectedTeam: Team?
        get() = prefs.getString("selected_team", null)?.let { gson.fromJson(it, Team::class.java) }
        set(value) = prefs.edit().putString("selected_team", value?.let { gson.toJson(it) }).apply()
}
