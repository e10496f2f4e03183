/*
 * Robolectric tests of the start path: the team list, and the selected team surviving a
 * recreation. They also check the team and location headers on requests, and the method and URL
 * that patchTeam builds.
 */
package com.rallalix.goosechase

import android.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.rallalix.goosechase.model.team.TeamPatch
import com.rallalix.goosechase.network.RetrofitInstance
import com.rallalix.goosechase.utils.PreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun teamListShowsTeamsAndKeepsTheChosenTeam() {
        val controller = launchApp()
        val activity = controller.get()
        // The app opens on the team list.
        assertEquals(R.id.teamListFragment, activity.currentDestination())
        val list = activity.currentFragment().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("three teams") { list.childCount == 3 }
        assertEquals(listOf("De Rode Ganzen", "120 punten", "De Blauwe Eenden", "80 punten", "De Gele Zwanen", "45 punten"),
            list.texts())

        activity.chooseTeam("De Blauwe Eenden", AlertDialog.BUTTON_POSITIVE)
        assertEquals(R.id.missionListFragment, activity.currentDestination())
        // Stored through PreferencesHelper when the team is tapped.
        assertEquals("/api/teams/2", PreferencesHelper.selectedTeam!!.idUrl)

        // Recreation runs MainActivity.onCreate again, so the team has to come back from the
        // preferences.
        controller.recreate()
        assertEquals("De Blauwe Eenden", PreferencesHelper.selectedTeam!!.name)
    }

    @Test
    fun requestsCarryTeamAndLocationHeaders() {
        val activity = launchApp().get()
        moveTo(50.88, 5.98)
        val before = stub.requests.size
        activity.chooseTeam("De Gele Zwanen", AlertDialog.BUTTON_POSITIVE)
        idleUntil("GET missions") { stub.requests.drop(before).any { it.path == "/api/missions" } }

        val headers = stub.requests.drop(before).first { it.path == "/api/missions" }.headers
        // stub records only these three headers, so a missing one would show as null and fail the
        // comparison. X-Team carries the numeric id 3, not the idUrl.
        assertEquals(mapOf("X-Team" to "3", "X-Latitude" to "50.88", "X-Longitude" to "5.98"), headers)
    }

    @Test
    fun patchTeamSendsAPatchForTheTeam() {
        // Reading stub creates it, which sets goosechase.baseUrl before RetrofitInstance is used
        // here.
        stub
        // request() builds the request without sending it.
        val request = RetrofitInstance.team.patchTeam(2, TeamPatch()).request()
        assertEquals("PATCH http://127.0.0.1:${stub.port}/api/teams/2", "${request.method} ${request.url}")
    }
}
