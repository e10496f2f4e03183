/*
 * Shows teams as rows with name and points, and passes a tapped row's team to the onClick given by
 * the screen that owns the list. Rows are matched by TeamDiff.
 */
package com.rallalix.goosechase.ui.encounter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.rallalix.goosechase.databinding.ItemTeamEncounterBinding
import com.rallalix.goosechase.model.team.Team
import com.rallalix.goosechase.ui.mission.TeamDiff

class TeamAdapter(private val onClick: (Team) -> Unit) :
    ListAdapter<Team, TeamAdapter.ViewHolder>(TeamDiff) {

    class ViewHolder(val binding: ItemTeamEncounterBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemTeamEncounterBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val team = getItem(position)
        holder.binding.textTeamName.text = team.name
        holder.binding.textTeamPoints.text = "${team.points} punten"
        /**
         * Reset on every bind, so a recycled row reports the team it now shows, not the one it
         * showed before.
         */
        holder.binding.root.setOnClickListener { onClick(team) }
    }
}
