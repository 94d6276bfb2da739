/*
 * Tracks GPS location for the UI. It keeps one LocationUiState and sends every change through
 * publish to the onStateChanged callback. start re-reads permission and provider status, then
 * registers the listener on the main looper for GPS updates every second with no distance
 * threshold. stop and each restart first remove that registration, using listening as the guard.
 * The listener callbacks fold new fixes and provider changes into the same state, so start, stop
 * and the callbacks all share the state and listening fields.
 */
package de.prilania.fernrohr.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat

class LocationMonitor(
    context: Context,
    private val onStateChanged: (LocationUiState) -> Unit
) {
    private val appContext = context.applicationContext
    private val locationManager = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * True only after requestLocationUpdates returned without throwing; stopUpdates skips
     * removeUpdates while it is false.
     */
    private var listening = false
    private var state = LocationUiState()

    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            // A fresh fix clears any earlier error but keeps the permission and gpsEnabled values.
            publish(state.copy(reading = location.toReading(), errorMessage = null))
        }

        @Deprecated("Deprecated in Android")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit

        override fun onProviderEnabled(provider: String) {
            // Runs the full start, so permission and gpsEnabled are re-read before updates are
            // requested again.
            if (provider == LocationManager.GPS_PROVIDER) start()
        }

        override fun onProviderDisabled(provider: String) {
            if (provider == LocationManager.GPS_PROVIDER) {
                // The listener stays registered, so onProviderEnabled restarts the updates; the last
                // reading is kept and isLocationReady still turns false through gpsEnabled.
                publish(state.copy(gpsEnabled = false))
            }
        }
    }

    fun start() {
        // Removing the old registration first means a repeated start, for example from
        // onProviderEnabled, begins from a clean state.
        stopUpdates()
        val permissionLevel = permissionLevel()
        val gpsEnabled = isGpsEnabled()
        publish(state.copy(permissionLevel = permissionLevel, gpsEnabled = gpsEnabled, errorMessage = null))
        // APPROXIMATE permission still goes on to request GPS updates; only NONE stops here. With
        // GPS disabled the listener is still registered, so onProviderEnabled starts the updates.
        if (permissionLevel == LocationPermissionLevel.NONE) return
        startUpdates()
    }

    fun stop() {
        stopUpdates()
    }

    private fun startUpdates() {
        try {
            // Publishes the cached fix, if there is one, so a position can show before the first
            // live update.
            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?.let { publish(state.copy(reading = it.toReading())) }
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                UPDATE_INTERVAL_MS,
                MIN_DISTANCE_METERS,
                listener,
                Looper.getMainLooper(),
            )
            // Set only once the request did not throw, so a failed request leaves listening false.
            listening = true
        } catch (_: SecurityException) {
            // Permission is checked again so the state shows a grant withdrawn since start.
            publish(state.copy(permissionLevel = permissionLevel(), errorMessage = "Standortberechtigung konnte nicht verwendet werden."))
        } catch (_: IllegalArgumentException) {
            publish(state.copy(errorMessage = "GPS-Anbieter ist auf diesem Geraet nicht verfuegbar."))
        }
    }

    private fun stopUpdates() {
        if (!listening) return
        locationManager.removeUpdates(listener)
        listening = false
    }

    /**
     * Fine permission is checked first, so with both granted the level is PRECISE.
     */
    private fun permissionLevel(): LocationPermissionLevel = when {
        ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED -> LocationPermissionLevel.PRECISE

        ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED -> LocationPermissionLevel.APPROXIMATE

        else -> LocationPermissionLevel.NONE
    }

    /**
     * Any exception from the provider query counts as GPS disabled.
     */
    private fun isGpsEnabled(): Boolean = runCatching {
        locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }.getOrDefault(false)

    private fun publish(newState: LocationUiState) {
        state = newState
        onStateChanged(newState)
    }

    private fun Location.toReading(): LocationReading =
        LocationReading(
            latitude = latitude,
            longitude = longitude,
            accuracyMeters = accuracy,
            timestampMillis = time,
            altitudeMeters = if (hasAltitude()) altitude else null,
        )

    private companion object {
        const val UPDATE_INTERVAL_MS = 1_000L
        const val MIN_DISTANCE_METERS = 0f
    }
}
