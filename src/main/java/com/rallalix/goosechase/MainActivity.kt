/*
 * Starts the app: it prepares PreferencesHelper, shows activity_main and sends GPS fixes into
 * LocationStore.lastLocation. startLocationUpdates runs only once ACCESS_FINE_LOCATION is held,
 * either straight from onCreate or from the permission callback. If the user refuses, nothing is
 * started and this class never writes LocationStore.
 */
package com.rallalix.goosechase

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.rallalix.goosechase.location.LocationStore
import com.rallalix.goosechase.utils.PreferencesHelper

class MainActivity : FragmentActivity() {
    /**
     * Registered as a field so it exists before the activity starts, as the result API requires; a
     * refusal is ignored.
     */
    private val locationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) startLocationUpdates()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Before super.onCreate, which restores fragments that read the selected team.
        PreferencesHelper.init(applicationContext)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            startLocationUpdates()
        } else {
            locationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        // Fixes arrive at most every 5000 ms and only after at least 10 m of movement, and each
        // one overwrites the previous.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 10f) { location ->
            LocationStore.lastLocation = location
        }
    }
}
