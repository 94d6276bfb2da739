/*
 * Drives LocationMonitor through Robolectric's shadow LocationManager and records every
 * LocationUiState it reports in states. Permissions and the GPS provider switch are set before
 * start, and fixes are injected with simulateLocation. The main looper is idled so the monitor's
 * work runs before states is read. The cases cover how the permission level and the GPS state
 * decide whether a fix makes the location ready.
 */
package de.prilania.fernrohr.location

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationMonitorTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
    private val states = mutableListOf<LocationUiState>()
    /**
     * The callback only appends, so states.last() is the latest state and states.single() proves
     * that exactly one state was emitted.
     */
    private val monitor = LocationMonitor(app) { states += it }

    /**
     * Every fix has the same longitude, an accuracy of 4 m and a time of 7, so the tests vary only
     * the latitude. The expected LocationReading mirrors these values.
     */
    private fun fix(lat: Double) = Location(GPS_PROVIDER).apply { latitude = lat; longitude = 13.4; accuracy = 4f; time = 7 }
    private fun simulate(lat: Double) {
        lm.simulateLocation(fix(lat))
        // Idling runs the work queued on the main looper, so the new reading is in states before
        // the test reads it.
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * start is called last, so the monitor sees the granted permissions and the provider state
     * that the test has just set.
     */
    private fun setup(vararg permissions: String, gps: Boolean = true) {
        shadowOf(app).grantPermissions(*permissions)
        lm.setProviderEnabled(GPS_PROVIDER, gps)
        monitor.start()
    }

    @Test
    fun preciseGpsFixMakesLocationReady() {
        setup(Manifest.permission.ACCESS_FINE_LOCATION)
        // Precise permission with GPS on is not yet enough; readiness waits for the first fix.
        assertFalse(states.last().isLocationReady)
        simulate(52.5)
        val state = states.last()
        assertTrue(state.isLocationReady)
        assertEquals(LocationReading(52.5, 13.4, 4f, 7, null), state.reading)
    }

    @Test
    fun missingPermissionRequestsNoUpdatesAndGpsOffAtStartWaitsForGps() {
        // With no permission granted, the monitor emits a single state and registers no GPS
        // request.
        setup()
        assertEquals(LocationUiState(LocationPermissionLevel.NONE, gpsEnabled = true), states.single())
        assertTrue(lm.getLocationRequests(GPS_PROVIDER).isEmpty())

        // start is called a second time on the same monitor, now with precise permission but GPS
        // off. Turning GPS on afterwards and sending a fix is then enough to make the location
        // ready.
        setup(Manifest.permission.ACCESS_FINE_LOCATION, gps = false)
        assertEquals(LocationUiState(LocationPermissionLevel.PRECISE, gpsEnabled = false), states.last())
        lm.setProviderEnabled(GPS_PROVIDER, true)
        simulate(53.0)
        assertTrue(states.last().isLocationReady)
    }

    @Test
    fun approximatePermissionGetsFixesButIsNeverReady() {
        // A last known location set before start appears in the first state. Approximate
        // permission still delivers later readings but never marks the location ready.
        lm.setLastKnownLocation(GPS_PROVIDER, fix(50.0))
        setup(Manifest.permission.ACCESS_COARSE_LOCATION)
        assertEquals(LocationPermissionLevel.APPROXIMATE, states.last().permissionLevel)
        assertEquals(50.0, states.last().reading!!.latitude, 0.0)
        simulate(52.5)
        assertEquals(52.5, states.last().reading!!.latitude, 0.0)
        assertFalse(states.last().isLocationReady)
    }

    @Test
    fun disablingGpsKeepsLastReadingAndEnablingRestarts() {
        setup(Manifest.permission.ACCESS_FINE_LOCATION)
        simulate(52.5)
        // Switching GPS off keeps the last reading but drops readiness. Switching it back on and
        // sending a new fix restores readiness, and exactly one GPS request is registered at the
        // end.
        lm.setProviderEnabled(GPS_PROVIDER, false)
        shadowOf(Looper.getMainLooper()).idle()
        val state = states.last()
        assertEquals(false to 52.5, state.gpsEnabled to state.reading?.latitude)
        assertFalse(state.isLocationReady)
        lm.setProviderEnabled(GPS_PROVIDER, true)
        shadowOf(Looper.getMainLooper()).idle()
        simulate(53.0)
        assertTrue(states.last().isLocationReady)
        assertEquals(1, lm.getLocationRequests(GPS_PROVIDER).size)
    }
}
