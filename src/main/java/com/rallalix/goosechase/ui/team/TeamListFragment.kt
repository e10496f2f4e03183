/*
 * Start screen: it loads all teams into a list. When a team is tapped, it stores that team as the
 * selected one and opens a dialog leading to either the missions screen or the encounter screen.
 */
package com.rallalix.goosechase.ui.team

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rallalix.goosechase.R
import com.rallalix.goosechase.model.team.Team
import com.rallalix.goosechase.network.RetrofitInstance
import com.rallalix.goosechase.ui.encounter.TeamAdapter
import com.rallalix.goosechase.utils.PreferencesHelper

import kotlinx.coroutines.launch

class TeamListFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_team_list, container, false)
        val adapter = TeamAdapter { team -> onTeamClick(team) }
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        // Tied to the view's lifecycle, so the load is cancelled if the view is destroyed first
        // and never submits to a discarded adapter. Teams load once per view creation, with no
        // retry.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                adapter.submitList(RetrofitInstance.team.getTeams(null).members)
            } catch (e: Exception) {
                // On failure the list stays empty, and only the log shows it.
                Log.e("TeamListFragment", "Netwerkfout: ${e.localizedMessage}", e)
            }
        }
        return view
    }

    private fun onTeamClick(team: Team) {
        // Saved before the dialog opens, so the choice holds even if the dialog is dismissed
        // without pressing a button.
        PreferencesHelper.selectedTeam = team

        AlertDialog.Builder(requireContext())
            .setTitle(team.name)
            .setPositiveButton("Missies") { _, _ ->
                findNavController().navigate(R.id.missionListFragment)
            }
            .setNegativeButton("Ontmoetingen") { _, _ ->
                findNavController().navigate(R.id.encounterFragment)
            }
            .show()
    }
}
