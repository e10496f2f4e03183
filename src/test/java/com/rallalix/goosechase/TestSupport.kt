package com.rallalix.goosechase

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStub
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** One backend stand-in for all tests; the app reaches it through the goosechase.baseUrl setting. */
val stub: BackendStub by lazy {
    BackendStub(0).also { System.setProperty("goosechase.baseUrl", "http://127.0.0.1:${it.port}/api/") }
}

fun idleUntil(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
    }
}

/** Starts the app as a user does, with the location permission granted. */
fun launchApp(): ActivityController<MainActivity> {
    stub
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}

fun MainActivity.currentFragment(): Fragment {
    val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    return navHost.childFragmentManager.primaryNavigationFragment!!
}

fun MainActivity.currentDestination() =
    (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController.currentDestination!!.id

/** Waits until the recycler shows an item with this text and clicks it. */
fun RecyclerView.clickItem(text: String) {
    idleUntil("$text in the list") { texts().contains(text) }
    (0 until childCount).map { getChildAt(it) }.first { text in texts(it) }.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

fun RecyclerView.texts(view: android.view.View = this): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** From the team list: picks the team and answers the dialog with "Missies" or "Ontmoetingen". */
fun MainActivity.chooseTeam(name: String, button: Int) {
    currentFragment().requireView().findViewById<RecyclerView>(R.id.recyclerView).clickItem(name)
    (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(button).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** A location update through the app's feed, the feed's minimum time after the last one. */
fun moveTo(latitude: Double, longitude: Double) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    val locationManager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
    shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
    })
    shadowOf(Looper.getMainLooper()).idle()
}

/** Waits for the next request to path after those counted in before, and gives its JSON body. */
fun postedAfter(before: Int, path: String): Pair<BackendStub.Request, JsonObject> {
    idleUntil("POST $path") { stub.requests.drop(before).any { it.method == "POST" && it.path == path } }
    val request = stub.requests.drop(before).first { it.method == "POST" && it.path == path }
    return request to Gson().fromJson(request.body, JsonObject::class.java)
}
