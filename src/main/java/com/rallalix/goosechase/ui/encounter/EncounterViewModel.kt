/*
 * Holds the teams and the mission responses created up to the last refresh, for the encounter
 * screen. Both are loaded through RetrofitInstance when the ViewModel is created and again on each
 * refresh call. Both LiveData stay null until the first load succeeds.
 */
package com.rallalix.goosechase.ui.encounter

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rallalix.goosechase.model.mission_response.MissionResponse
import com.rallalix.goosechase.model.team.Team
import com.rallalix.goosechase.network.RetrofitInstance

import kotlinx.coroutines.launch

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EncounterViewModel : ViewModel() {
    private val _teams = MutableLiveData<List<Team>>()
    val teams: LiveData<List<Team>> get() = _teams

    private val _missionResponses = MutableLiveData<List<MissionResponse>>()
    val missionResponses: LiveData<List<MissionResponse>> get() = _missionResponses

    init {
        refresh()
    }

    /**
     * Safe from any thread: the values are set on the main thread by viewModelScope.
     */
    fun refresh() {
        // The cutoff is taken before the coroutine starts, in the device's offset, such as
        // ...T14:05:09+02:00, or ...Z at UTC, and is passed to getMissionResponses.
        val now = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(Date())
        viewModelScope.launch {
            // The two calls run one after the other. If either throws, neither list changes and
            // the error is only logged.
            runCatching {
                RetrofitInstance.team.getTeams(null).members to
                    RetrofitInstance.missionResponse.getMissionResponses(now).members
            }.onSuccess { (teams, missionResponses) ->
                _teams.value = teams
                _missionResponses.value = missionResponses
            }.onFailure { e ->
                Log.e("EncounterViewModel", "Netwerkfout: ${e.localizedMessage}", e)
            }
        }
    }
}
