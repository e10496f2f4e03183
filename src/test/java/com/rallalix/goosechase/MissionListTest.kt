/*
 * Robolectric tests of the mission screen, reached by picking De Rode Ganzen with the positive
 * dialog button. They cover the two lists and swipe refresh, the text answer dialog with blank
 * input, and the camera flow from the permission request through the upload after recreation to a
 * cancel. They also cover PhotoHelper on a small image, unsupported mission types and the back
 * button. Posts are found in stub's request log after a count taken before each action.
 */
package com.rallalix.goosechase

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.rallalix.goosechase.utils.PhotoHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class MissionListTest {
    private fun openMissions() = launchApp().get().apply { chooseTeam("De Rode Ganzen", AlertDialog.BUTTON_POSITIVE) }

    /**
     * Looked up again on each call, so it follows a recreated activity.
     */
    private fun MainActivity.missions() = currentFragment().requireView().findViewById<RecyclerView>(R.id.recyclerView)

    @Test
    fun listsMissionsAndTeamsAndRefreshesOnSwipe() {
        val view = openMissions().currentFragment().requireView()
        val missions = view.findViewById<RecyclerView>(R.id.recyclerView)
        val teams = view.findViewById<RecyclerView>(R.id.recyclerViewTeams)
        // childCount counts laid-out rows, so this waits until both lists show three items.
        idleUntil("missions and teams") { missions.childCount == 3 && teams.childCount == 3 }
        // texts flattens every TextView in row order. With three per mission row, indices 3 to 5
        // are the second row.
        assertEquals(listOf("Raadsel", "Hoeveel torens heeft de kerk op het plein?", "10 punten"), missions.texts().subList(3, 6))
        // Team rows here hold two texts each, so indices 4 to 5 are the third team.
        assertEquals(listOf("De Gele Zwanen", "45 punten"), teams.texts().subList(4, 6))

        // Robolectric draws no frames, so the swipe's end, which calls the listener, is done here.
        val swipe = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // Reads the listener from a private field of SwipeRefreshLayout by reflection, so this
        // depends on that field's name in the library.
        val onRefresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        val before = stub.requests.size
        swipe.isRefreshing = true
        (onRefresh.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idleUntil("missions reloaded") { stub.requests.drop(before).any { it.path == "/api/missions" } }
        // The spinner must be switched off once the reload ends.
        idleUntil("spinner stopped") { !swipe.isRefreshing }
    }

    private fun answer(text: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        (shadowOf(dialog).view as EditText).setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the work queued by the click, such as the toast or the start of the post.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun textMissionPostsTheAnswerButNotABlankOne() {
        val activity = openMissions()
        moveTo(50.87, 6.01)
        val before = stub.requests.size
        activity.missions().clickItem("Raadsel")
        // Text made of spaces only counts as no input.
        answer("   ")
        assertEquals("Geen invoer gegeven", ShadowToast.getTextOfLatestToast())

        activity.missions().clickItem("Raadsel")
        answer("Drie")
        // The coordinates are those of the moveTo above.
        val (_, body) = postedAfter(before, "/api/mission_responses")
        assertEquals(Gson().fromJson("""{"mission":"/api/missions/2","team":"/api/teams/1","response":"Drie",
            "latitude":50.87,"longitude":6.01}""", JsonObject::class.java), body)
        // Exactly one POST happened since before, so the blank answer sent nothing.
        assertEquals(1, stub.requests.drop(before).count { it.method == "POST" })
    }

    @Test
    fun photoMissionAsksForTheCameraAndPostsTheCompressedPhoto() {
        val controller = launchApp()
        var activity = controller.get().apply { chooseTeam("De Rode Ganzen", AlertDialog.BUTTON_POSITIVE) }
        activity.missions().clickItem("Groepsfoto")
        // Without CAMERA granted, the tap asks for the permission instead of opening the camera.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions.single())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Toegang tot de camera is vereist voor deze missie.", ShadowToast.getTextOfLatestToast())

        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        activity.missions().clickItem("Groepsfoto")
        // With the permission held, the tap starts the camera for a result.
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val uri = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        assertEquals("com.rallalix.goosechase.fileprovider", uri.authority)
        // The test plays the camera's part: it writes a 2000 by 1000 JPEG to the file named by the
        // output URI.
        val photo = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.lastPathSegment!!)
        photo.outputStream().use { Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }

        // The app is recreated while the camera is open, and the photo arrives after that.
        activity = controller.recreate().get()
        val before = stub.requests.size
        // Delivered to the new activity with the old request code, so the upload has to work from
        // state kept across the recreation.
        shadowOf(activity).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, Intent())
        val (_, body) = postedAfter(before, "/api/mission_responses")
        assertEquals(photo.name, body["fileName"].asString)
        assertEquals("jpg", body["extension"].asString)
        // The basic decoder from java.util rejects line breaks, so this also checks that the
        // Base64 has no wrapping.
        val jpeg = Base64.getDecoder().decode(body["content"].asString)
        val decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        // The first two bytes are the JPEG start marker. A 2000×1000 photo is scaled by 1280/2000
        // = 0.64, giving 1280×640.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte(), 1280, 640), listOf(jpeg[0], jpeg[1], decoded.width, decoded.height))

        activity.missions().clickItem("Groepsfoto")
        // A cancelled camera result gives the failure toast.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, Intent())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Foto is geannuleerd of mislukt.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun photoHelperKeepsASmallPhotoAtItsSize() {
        val photo = File.createTempFile("small", ".jpg")
        photo.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The scale is min(1, 1280/300 ≈ 4.27) = 1, so the photo is never enlarged.
        val jpeg = android.util.Base64.decode(PhotoHelper.resizeAndCompressImage(photo.path), android.util.Base64.DEFAULT)
        val decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        assertEquals(300 to 200, decoded.width to decoded.height)
    }

    @Test
    fun otherMissionTypesAreNotAnsweredAndBackOpensTheTeamList() {
        val activity = openMissions()
        val before = stub.requests.size
        activity.missions().clickItem("Speurtocht")
        // The screen does not answer this mission type; it only shows the toast.
        assertEquals("Mission type 1 not implemented", ShadowToast.getTextOfLatestToast())
        assertFalse(stub.requests.drop(before).any { it.method == "POST" })

        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // Going back from the missions screen returns to the team list.
        assertEquals(R.id.teamListFragment, activity.currentDestination())
    }
}
