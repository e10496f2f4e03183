/*
 * Shows a fragment that lists missions and teams from a view model and turns a tap on a mission
 * into a submitted response. A tap stores the mission in currentMission. Type 0 then goes through
 * the camera permission check, a temp image file and the camera launcher, and type 2 opens a text
 * dialog. Both paths end in createMissionResponse, which builds a post from the selected team, the
 * mission and the last known location, then sends it asynchronously. currentMission and
 * currentPhotoPath are shared by these callbacks and kept in the saved state, and a successful
 * send or a pull to refresh asks the view model to reload.
 */
package com.rallalix.goosechase.ui.mission

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.rallalix.goosechase.R
import com.rallalix.goosechase.location.LocationStore
import com.rallalix.goosechase.model.mission.Mission
import com.rallalix.goosechase.model.mission_response.MissionResponsePost
import com.rallalix.goosechase.network.RetrofitInstance
import com.rallalix.goosechase.utils.PhotoHelper
import com.rallalix.goosechase.utils.PreferencesHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MissionListFragment : Fragment() {
    /**
     * Both launchers are registered from onCreateView, because registerForActivityResult must be
     * called before the fragment is started; registering from a click handler would throw.
     */
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>
    private lateinit var cameraLauncher: ActivityResultLauncher<Uri>
    /**
     * Stays unset until createImageFile runs or a saved path is restored, which is why
     * onSaveInstanceState checks isInitialized before writing it.
     */
    private lateinit var currentPhotoPath: String

    /**
     * Null until a mission is tapped or restored; while it is null, or its idUrl is null,
     * createMissionResponse sends nothing.
     */
    private var currentMission: Mission? = null
    private lateinit var adapter: MissionAdapter
    private lateinit var teamAdapter: TeamAdapter
    /**
     * viewModels() scopes the view model to this fragment, so the lists and pending loads survive
     * configuration changes.
     */
    private val viewModel: MissionListViewModel by viewModels()
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_mission_list, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        val recyclerViewTeams = view.findViewById<RecyclerView>(R.id.recyclerViewTeams)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)

        // Restores the mission and photo path chosen before the camera or permission screen took
        // over, so a result that arrives after recreation still knows which mission it answers.
        savedInstanceState?.let {
            it.getString("currentPhotoPath")?.let { path -> currentPhotoPath = path }
            // API 33 added the class-typed getParcelable; older versions fall back to the
            // deprecated untyped call.
            currentMission = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable("currentMission", Mission::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable("currentMission")
            }
        }

        setupCameraLauncher()
        setupRecyclerViews(recyclerView,
            recyclerViewTeams)
        observeViewModel()
        // The spinner started by the gesture is not cleared here but by the missions observer when
        // new data is posted.
        swipeRefreshLayout.setOnRefreshListener {
            viewModel.refresh()
        }
        setupPermissionLauncher()
        setupCustomBackPressed()
        return view
    }

    private fun setupRecyclerViews(recyclerView: RecyclerView, recyclerViewTeams: RecyclerView) {
        // Set up missions recycler view
        adapter = MissionAdapter { mission -> onMissionClick(mission) }
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        // Set up teams recycler view
        teamAdapter = TeamAdapter()
        recyclerViewTeams.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        recyclerViewTeams.adapter = teamAdapter
    }

    private fun observeViewModel() {
        // Observe missions
        viewModel.missions.observe(viewLifecycleOwner) { missions ->
            adapter.submitList(missions)
            // Every missions emission, including the first one, stops the pull-to-refresh spinner.
            swipeRefreshLayout.isRefreshing = false
        }

        // Observe teams
        viewModel.teams.observe(viewLifecycleOwner) { teams ->
            teamAdapter.submitList(teams)
        }
    }

    private fun setupCameraLauncher() {
        cameraLauncher =
            registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
                if (success) {
                    // currentPhotoPath is set by createImageFile before the camera launches and
                    // restored from the saved state if the fragment was recreated meanwhile.
                    val compressedImagePath = PhotoHelper.resizeAndCompressImage(currentPhotoPath)
                    // The photo is sent only while a mission is still selected, with an empty
                    // response text. The file name and extension come from the uncompressed file,
                    // so a name like JPEG_<timestamp>_<digits>.jpg gives the extension "jpg",
                    // while PhotoHelper's return value goes into content.
                    currentMission?.let {
                        createMissionResponse("",
                            File(currentPhotoPath).name,
                            compressedImagePath,
                            File(currentPhotoPath).extension)
                    }
                } else {
                    Toast.makeText(requireContext(),
                        "Foto is geannuleerd of mislukt.",
                        Toast.LENGTH_SHORT).show()
                }
            }
    }

    private fun setupPermissionLauncher() {
        // Initialize the permission launcher
        requestPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
                if (isGranted) {
                    takePhoto()
                } else {
                    Toast.makeText(requireContext(),
                        "Toegang tot de camera is vereist voor deze missie.",
                        Toast.LENGTH_SHORT).show()
                }
            }
    }

    private fun setupCustomBackPressed() {
        // Binding to viewLifecycleOwner removes the callback when the view is destroyed, so
        // recreating the view does not stack duplicates; back then always opens the team list
        // instead of popping.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    findNavController().navigate(R.id.teamListFragment)
                }
            })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("currentMission",
            currentMission) // Always save the current mission
        // Without this check, saving state before any photo was taken would throw
        // UninitializedPropertyAccessException.
        if (::currentPhotoPath.isInitialized) outState.putString("currentPhotoPath", currentPhotoPath)
    }

    /**
     * The mission is stored before branching because the camera and dialog callbacks run later and
     * read it from the field, not from this parameter.
     */
    private fun onMissionClick(mission: Mission) {
        // Save the mission before potentially launching the camera
        this.currentMission = mission

        // Handle mission type and camera logic
        when (mission.type) {
            // Type 0 goes to the camera flow and type 2 to the text dialog; any other value, 1
            // included, only shows a message.
            0 -> openCameraWithPermission()
            2 -> showInputDialog()
            else -> Toast.makeText(requireContext(),
                "Mission type ${mission.type} not implemented",
                Toast.LENGTH_SHORT).show()
        }
    }

    private fun openCameraWithPermission() {
        // When permission is already granted the system prompt is skipped; otherwise the answer
        // arrives in requestPermissionLauncher's callback.
        if (ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            takePhoto()
        } else {
            requestPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    private fun showInputDialog() {
        val inputEditText = EditText(requireContext()).apply {
            inputType = InputType.TYPE_CLASS_TEXT
            hint = "Voer je antwoord in"
        }

        // The mission text is the dialog message, and setCancelable(false) lets the dialog close
        // only through its buttons, not through back or an outside tap.
        AlertDialog.Builder(requireContext())
            .setMessage(currentMission?.mission)
            .setView(inputEditText)
            .setPositiveButton("Verzenden") { _, _ ->
                val userInput = inputEditText.text.toString()
                // Input such as "   " is rejected and nothing is sent; any other input is sent
                // exactly as typed, surrounding spaces included.
                if (userInput.isNotBlank()) {
                    createMissionResponse(userInput)
                } else {
                    Toast.makeText(requireContext(),
                        "Geen invoer gegeven",
                        Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Annuleren", null)
            .setCancelable(false)
            .show()
    }

    private fun createMissionResponse(
        response: String,
        fileName: String? = null,
        content: String? = null,
        extension: String? = null
    ) {
        // With no team selected in preferences, the method returns silently: nothing is built,
        // sent or shown.
        val selectedTeam = PreferencesHelper.selectedTeam ?: return

        // When no location is stored yet, latitude and longitude are sent as null.
        val lastLocation = LocationStore.lastLocation
        val missionResponse = currentMission?.idUrl?.let {
            MissionResponsePost(
                mission = it,
                team = selectedTeam.idUrl,
                response = response,
                fileName = fileName,
                content = content,
                extension = extension,
                latitude = lastLocation?.latitude,
                longitude = lastLocation?.longitude
            )
        }
        // Passes null when there is no mission or no idUrl; handleMissionResponse then returns
        // without sending.
        handleMissionResponse(missionResponse)
    }

    private fun takePhoto() {
        // An IOException while creating the file becomes null, and the camera is then not launched
        // and no message is shown.
        val photoFile: File? = try {
            createImageFile()
        } catch (ex: IOException) {
            null
        }

        photoFile?.also {
            // The authority must match a FileProvider declared in the manifest, and getUriForFile
            // throws IllegalArgumentException for a file outside its configured paths.
            val photoUri = FileProvider.getUriForFile(
                requireContext(),
                "com.rallalix.goosechase.fileprovider",
                it
            )
            // TakePicture has the camera write the full image into this URI and reports back only
            // a success flag.
            cameraLauncher.launch(photoUri)
        }
    }

    private fun createImageFile(): File {
        // Maak een unieke bestandsnaam voor de afbeelding
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // getExternalFilesDir may return null when storage is unavailable; createTempFile then
        // falls back to the system temp directory.
        val storageDir =
            requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir).apply {
            // The path is stored before the camera launches, because the result callback reads it
            // to find the photo.
            currentPhotoPath = absolutePath
        }
    }

    private fun handleMissionResponse(missionResponse: MissionResponsePost?) {
        if (missionResponse == null) return
        // The toast appears before the request is sent, so it shows even if the upload later
        // fails; for photos it shows an empty response.
        Toast.makeText(requireContext(),
            "Ingevoerd: ${missionResponse.response}",
            Toast.LENGTH_SHORT).show()
        RetrofitInstance.missionResponse.submitMissionResponse(missionResponse)
            .enqueue(object : Callback<Void> {
                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    // Only a 2xx response reloads the lists; other status codes are ignored
                    // without a message.
                    if (response.isSuccessful) {
                        viewModel.refresh()
                    }
                }

                override fun onFailure(call: Call<Void>, t: Throwable) {
                    // Network failures are only logged; the user is not told that the response was
                    // not sent.
                    Log.e("MissionListFragment", "Netwerkfout: ${t.localizedMessage}", t)
                }
            })
    }
}
