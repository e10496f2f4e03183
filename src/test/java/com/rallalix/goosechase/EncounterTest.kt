/*
 * Robolectric tests of the encounter screen, reached by picking De Rode Ganzen and the negative
 * dialog button. One test checks the map markers for the fixed points, the stored responses and
 * the device location. The other checks that confirming a found team posts an encounter and then
 * reloads the responses.
 */
package com.rallalix.goosechase

import android.app.AlertDialog
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.rallalix.goosechase.model.mission_response.MissionResponsePost
import com.rallalix.goosechase.network.RetrofitInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EncounterTest {
    @Test
    fun mapShowsFixedMarkersResponsesAndTheCurrentLocation() {
        val activity = launchApp().get()
        // Answers of the blue team, the first posted before any location was known.
        for (latitude in listOf(null, 50.88)) {
            RetrofitInstance.missionResponse.submitMissionResponse(MissionResponsePost(mission = "/api/missions/2",
                team = "/api/teams/2", response = "Drie", latitude = latitude, longitude = latitude?.let { 6.0 })).execute()
        }
        activity.chooseTeam("De Rode Ganzen", AlertDialog.BUTTON_NEGATIVE)
        val map = activity.currentFragment().requireView().findViewById<MapView>(R.id.osmMap)
        map.setUseDataConnection(false)
        fun markers() = map.overlays.filterIsInstance<Marker>()
        fun Marker.color() = (icon.colorFilter as BlendModeColorFilter).color

        // Only stored responses that carry a latitude key get a marker, so the first post, sent
        // with null coordinates, is expected to have none. The list is read from stub rather than
        // fixed, so every response stub holds is counted.
        val placed = stub.missionResponses.filter { it.has("latitude") }.map { it["team"].asJsonObject["name"].asString }
        // Waits for the responses to load; the fixed markers and Huidige locatie are left out of
        // the count.
        idleUntil("response markers") { markers().count { it.title !in listOf("Startpunt", "De groene long", "Huidige locatie") } == placed.size }
        assertEquals(listOf("Startpunt", "De groene long") + placed, markers().map { it.title }.filter { it != "Huidige locatie" })
        assertEquals(listOf(Color.GREEN, Color.RED, Color.BLUE), markers().filter { it.title != "Huidige locatie" }.take(3).map { it.color() })

        // Each moveTo first advances the clock 5 s, the minimum interval that MainActivity
        // requests.
        moveTo(50.87, 5.99)
        val here = markers().single { it.title == "Huidige locatie" }
        assertEquals(listOf(GeoPoint(50.87, 5.99), Color.RED), listOf(here.position, here.color()))
        // This is 0.01° of latitude from the last fix, about 1.1 km, far past the 10 m minimum
        // distance, so the update is delivered.
        moveTo(50.86, 5.98)
        // The same Marker object is moved; no second one is added.
        assertSame(here, markers().single { it.title == "Huidige locatie" })
        assertEquals(GeoPoint(50.86, 5.98), here.position)
    }

    @Test
    fun confirmingAnEncounterPostsTheTeamAndRefreshes() {
        val activity = launchApp().get()
        moveTo(50.85, 5.97)
        activity.chooseTeam("De Rode Ganzen", AlertDialog.BUTTON_NEGATIVE)
        // Counted after the screen's first loads, so only requests caused by the confirmation are
        // searched.
        val before = stub.requests.size
        activity.currentFragment().requireView().findViewById<RecyclerView>(R.id.recyclerView).clickItem("De Gele Zwanen")
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Team gevonden", shadowOf(dialog).title)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("De Gele Zwanen bevestigd!", ShadowToast.getTextOfLatestToast())

        val (post, body) = postedAfter(before, "/api/encounters")
        // Compared as JSON objects, so key order and spacing don't matter, but any extra field
        // would fail.
        assertEquals(Gson().fromJson("""{"team":"/api/teams/3","latitude":50.85,"longitude":5.97}""", JsonObject::class.java), body)
        val after = stub.requests.indexOf(post)
        // The reload must come after the post, not from the screen's first load.
        idleUntil("refresh") { stub.requests.drop(after).any { it.path.startsWith("/api/mission_responses?") } }
    }
}
