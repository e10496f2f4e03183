/*
 * Shows teams with name and points, with no click handling. The file also defines TeamDiff, the
 * matching rules both team adapters use.
 */
package com.rallalix.goosechase.ui.mission

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.rallalix.goosechase.databinding.ItemTeamBinding
import com.rallalix.goosechase.model.team.Team

class TeamAdapter : ListAdapter<Team, TeamAdapter.ViewHolder>(TeamDiff) {

    class ViewHolder(val binding: ItemTeamBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemTeamBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val team = getItem(position)
        holder.binding.textTeamName.text = team.name
        holder.binding.textTeamPoints.text = "${team.points} punten"
    }
}

/**
 * Shared by both team adapters.
 */
object TeamDiff : DiffUtil.ItemCallback<Team>() {
    /**
     * Keyed on the numeric id, not on idUrl.
     */
    override fun areItemsTheSame(oldItem: Team, newItem: Team) = oldItem.id == newItem.id
    /**
     * Team is a data class, so all five fields are compared. A team going from 80 to 85 points
     * keeps its row and is only rebound.
     */
    override fun areContentsTheSame(oldItem: Team, newItem: Team) = oldItem == newItem
}
