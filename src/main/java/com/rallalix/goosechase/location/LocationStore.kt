/*
 * Process-wide holder of the latest location: assigning lastLocation stores it and, when non-null,
 * republishes it to LiveData observers.
 */
package com.rallalix.goosechase.location

import android.location.Location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

object LocationStore {
    private val _locationLiveData = MutableLiveData<Location>()

    val locationLiveData: LiveData<Location> get() = _locationLiveData

    var lastLocation: Location? = null
        set(value) {
            field = value
            value?.let {
                // postValue may be called off the main thread; assigning null clears lastLocation
                // but leaves the last observed value.
                _locationLiveData.postValue(it)
            }
        }
}
