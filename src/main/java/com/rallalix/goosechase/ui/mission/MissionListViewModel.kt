/*
 * Loads all missions and all teams for the mission screen, on creation and on each refresh. They
 * are published through LiveData that stay null until a load succeeds.
 */
package com.rallalix.goosechase.ui.mission

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rallalix.goosechase.model.mission.Mission
import com.rallalix.goosechase.model.team.Team
import com.rallalix.goosechase.network.RetrofitInstance

import kotlinx.coroutines.launch

class MissionListViewModel : ViewModel() {
    private val _missions = MutableLiveData<List<Mission>>()
    val missions: LiveData<List<Mission>> get() = _missions

    private val _teams = MutableLiveData<List<Team>>()
    val teams: LiveData<List<Team>> get() = _teams

    /**
     * Called from init, so the first fetch starts as soon as the ViewModel is created.
     */
    init {
        refresh()
    }

    /**
     * Safe from any thread: the values are set on the main thread by viewModelScope.
     */
    fun refresh() {
        viewModelScope.launch {
            // Missions are fetched first, then teams. A failure in either leaves both lists as
            // they were and is only logged.
            runCatching {
                RetrofitInstance.mission.getMissions().members to RetrofitInstance.team.getTeams(null).members
            }.onSuccess { (missions, teams) ->
                _missions.value = missions
                _teams.value = teams
            }.onFailure { e ->
                Log.e("MissionListViewModel", "Netwerkfout: ${e.localizedMessage}", e)
            }
        }
    }
}
