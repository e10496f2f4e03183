/*
 * Shows an osmdroid map with two fixed markers, a marker for the device's live location and one
 * marker per located mission response, above a list of teams. onCreateView subscribes to the view
 * model's teams and mission responses and loads the map configuration. onViewCreated builds the
 * map, the adapter and the location observer. Tapping a team opens a confirmation dialog, and
 * confirming it posts an Encounter carrying the last known location, then refreshes the view model
 * if the call succeeds. Each marker is tinted by looking up a colour name as a constant on
 * android.graphics.Color.
 */
package com.rallalix.goosechase.ui.encounter

import android.app.AlertDialog
import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rallalix.goosechase.R
import com.rallalix.goosechase.location.LocationStore
import com.rallalix.goosechase.model.encounter.Encounter
import com.rallalix.goosechase.model.mission_response.MissionResponse
import com.rallalix.goosechase.model.team.Team
import com.rallalix.goosechase.network.RetrofitInstance
import com.rallalix.goosechase.utils.PreferencesHelper

import org.osmdroid.config.Configuration
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EncounterFragment : Fragment() {
    private val viewModel: EncounterViewModel by viewModels()

    private lateinit var adapter: TeamAdapter
    private lateinit var map: MapView
    /**
     * Stays null until the first location fix arrives, and setDefaultMarkers resets it to null
     * whenever it clears the overlays.
     */
    private var currentLocationMarker: Marker? = null
    /**
     * Holds only the markers made from the latest mission list, so that createMarkers can replace
     * them without removing the fixed markers or the location marker.
     */
    private val missionMarkers: MutableList<Marker> = mutableListOf()
    private var team: Team? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // LiveData delivers values only once the view lifecycle is started. That comes after
        // onViewCreated has set adapter and map, which these observers depend on.
        viewModel.teams.observe(viewLifecycleOwner) {
            adapter.submitList(it)
        }

        viewModel.missionResponses.observe(viewLifecycleOwner) {
            createMarkers(it)
        }

        // The osmdroid configuration is loaded before the layout holding the MapView is inflated.
        val prefs = requireContext().getSharedPreferences("osmdroid_prefs", Context.MODE_PRIVATE)
        Configuration.getInstance().load(requireContext(), prefs)

        // With no selected team, updateCurrentLocation draws the location marker in black.
        team = PreferencesHelper.selectedTeam

        return inflater.inflate(R.layout.fragment_encounter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        map = view.findViewById(R.id.osmMap)
        map.setMultiTouchControls(true)
        map.controller.setZoom(14.5)

        // --- Kaart centreren
        val startGeoPoint = GeoPoint(50.87650303724137, 5.996993895684104)
        map.controller.setCenter(startGeoPoint)

        // --- Markeringen toevoegen
        setDefaultMarkers()

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        adapter = TeamAdapter { team ->
            onTeamClick(team)
        }
        recyclerView.adapter = adapter

        // --- LocationStore observeren
        LocationStore.locationLiveData.observe(viewLifecycleOwner) { location ->
            location?.let {
                Log.d("EncounterFragment", "Nieuwe locatie: $it")
                updateCurrentLocation(it.latitude, it.longitude)
            }
        }
    }

    private fun setDefaultMarkers() {
        // This removes every overlay, so it must run before the location and mission markers are
        // added. A location marker kept from an earlier view is dropped with them.
        map.overlays.clear()
        currentLocationMarker = null
        createMarker(50.878086104685245, 6.019764740133303, "Startpunt", "green")

        createMarker(50.87843653967565, 5.970883558294601, "De groene long", "red")

        map.invalidate()
    }

    private fun updateCurrentLocation(lat: Double, lon: Double) {

        // The colour is fixed when the marker is first made. Later fixes only move the marker, so
        // a team chosen afterwards does not recolour it.
        if (currentLocationMarker == null) {
            currentLocationMarker = createMarker(lat, lon, "Huidige locatie", team?.color ?: "black")
        } else {
            currentLocationMarker?.position = GeoPoint(lat, lon)
        }

        map.invalidate()
    }

    // Helperfunctie om Color.XXX via string te krijgen
    private fun getColorFromString(color: String): Int {
        return try {
            // The name is upper-cased and read as a static field: for example, "green" becomes
            // Color.GREEN. A name with no such field, such as "orange" or "#FF0000", throws and
            // falls back to black.
            Color::class.java.getField(color.uppercase()).getInt(null)
        } catch (e: Exception) {
            Color.BLACK
        }
    }

    private fun createMarker(lat: Double, lon: Double, title: String, colorName: String): Marker {
        // mutate() gives this marker its own drawable state, so the tint does not spread to other
        // markers loaded from the same resource.
        val drawable = ContextCompat.getDrawable(requireContext(), org.osmdroid.library.R.drawable.marker_default)!!.mutate()
        val colorInt = getColorFromString(colorName)

        // BlendModeColorFilter exists only from API 29. Older devices use the PorterDuff overload
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // SRC_IN keeps the icon's shape (its alpha) and replaces its colours with the tint.
            drawable.colorFilter = BlendModeColorFilter(colorInt, BlendMode.SRC_IN)
        } else {
            @Suppress("DEPRECATION")
            drawable.setColorFilter(colorInt, PorterDuff.Mode.SRC_IN)
        }

        // The marker is added to the overlays here, but callers must invalidate the map themselves
        // before it is redrawn.
        val marker = Marker(map)
        marker.position = GeoPoint(lat, lon)
        marker.title = title
        marker.icon = drawable
        map.overlays.add(marker)
        return marker
    }

    private fun onTeamClick(team: Team) {
        AlertDialog.Builder(requireContext())
            .setTitle("Team gevonden")
            .setMessage("Wil je bevestigen dat je ${team.name} bent tegengekomen?")
            .setPositiveButton("Ja") { _, _ ->
                Toast.makeText(requireContext(), "${team.name} bevestigd!", Toast.LENGTH_SHORT)
                    .show()

                handleTeamFound(team)
            }
            .setNegativeButton("Nee", null)
            .show()
    }

    private fun handleTeamFound(team: Team) {
        // If no location is known yet, the encounter is sent with null coordinates.
        val previouslyUpdatedLocation = LocationStore.lastLocation

        RetrofitInstance.encounter.submitEncounter(
            Encounter(team.idUrl, previouslyUpdatedLocation?.latitude, previouslyUpdatedLocation?.longitude)
        ).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                // A non-successful HTTP response is neither logged nor shown to the user. Only a
                // success triggers a refresh of the teams and mission responses.
                if (response.isSuccessful) {
                    viewModel.refresh()
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                Log.e("EncounterFragment", "Netwerkfout: ${t.localizedMessage}", t)
            }
        })
    }

    private fun createMarkers(missionResponses: List<MissionResponse>) {
        // Only the previous mission markers are removed, so the default and location markers stay
        // on the map.
        for (marker in missionMarkers) {
            map.overlays.remove(marker)
        }

        missionMarkers.clear()

        for (missionResponse in missionResponses) {
            // Responses posted before a location was known have no place on the map.
            val lat = missionResponse.latitude ?: continue
            val lng = missionResponse.longitude ?: continue

            // The marker is titled with the team's name and tinted with the team's colour name,
            // which falls back to black if the name is unknown.
            val createdMarker = createMarker(lat, lng, missionResponse.team.name, missionResponse.team.color)

            missionMarkers.add(createdMarker)
        }

        map.invalidate()
    }
}
