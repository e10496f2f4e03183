/*
 * Lists missions in item_mission rows with name, text and points, and passes the tapped Mission to
 * onClick. Lists given to submitList are compared through DIFF, so only rows whose mission changed
 * are rebound.
 */
package com.rallalix.goosechase.ui.mission

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.rallalix.goosechase.R
import com.rallalix.goosechase.model.mission.Mission

class MissionAdapter(private val onClick: (Mission) -> Unit) :
    ListAdapter<Mission, MissionAdapter.ViewHolder>(DIFF) {

    /**
     * The views are looked up once per holder, not on each bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.text_mission_name)
        val text: TextView = view.findViewById(R.id.text_mission_text)
        val points: TextView = view.findViewById(R.id.text_mission_points)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_mission, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val mission = getItem(position)
        holder.name.text = mission.name
        holder.text.text = mission.mission
        holder.points.text = "${mission.points} punten"
        // Replaced on every bind, so a reused row never reports the mission it showed before.
        holder.itemView.setOnClickListener { onClick(mission) }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Mission>() {
            // The same id means the same row. A mission whose points go from 10 to 20 keeps its
            // row and is rebound, because equals then differs.
            override fun areItemsTheSame(oldItem: Mission, newItem: Mission) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Mission, newItem: Mission) = oldItem == newItem
        }
    }
}
