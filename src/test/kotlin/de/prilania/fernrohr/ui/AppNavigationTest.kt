/*
 * Runs MainActivity under Robolectric and drives its Compose UI. launch() sets the granted
 * permissions and the GPS provider state, starts the activity, and waits for the prerequisites
 * gate. The tests switch bottom-bar tabs and request camera and location permissions, feeding the
 * answer back by hand. They also check which of the request and location-settings buttons the gate
 * offers. The scan database is reset before and after each test.
 */
package de.prilania.fernrohr.ui

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.LocationManager
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.prilania.fernrohr.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1600dp")
class AppNavigationTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun setUp() = resetScanDatabase()

    @After
    fun tearDown() {
        // Only tests that reached launch() have a scenario to close.
        if (::scenario.isInitialized) scenario.close()
        resetScanDatabase()
    }

    private fun launch(gpsOn: Boolean, vararg granted: String) {
        // Permissions and the GPS provider are set before launch, so the gate's first screen
        // already reflects them.
        shadowOf(app).grantPermissions(*granted)
        shadowOf(app.getSystemService(LocationManager::class.java))
            .setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.awaitText("Fernrohr · Voraussetzungen")
    }

    @Test
    fun bottomBarSwitchesBetweenFernrohrLogAndInfo() {
        launch(gpsOn = true)
        rule.tab("Log")
        rule.awaitText("Noch keine echten Scans gespeichert.")
        // Each tab replaces the previous screen rather than stacking on it.
        assertTrue(rule.hasNoText("Fernrohr · Voraussetzungen"))
        rule.tab("Info")
        rule.awaitText("Hauptfunktionen")
        assertTrue(rule.hasNoText("Noch keine echten Scans gespeichert."))
        rule.tab("Fernrohr")
        rule.awaitText("Fernrohr · Voraussetzungen")
        assertTrue(rule.hasNoText("Hauptfunktionen"))
    }

    @Test
    fun gateRequestsCameraAndLocationAndReadsTheAnswer() {
        launch(gpsOn = true)
        rule.onNodeWithText("Kamera: Fehlt").assertExists()
        rule.onNodeWithText("Standortberechtigung: Fehlt").assertExists()
        // GPS is on, so there is nothing to switch on in the settings.
        assertTrue(rule.hasNoText("Standorteinstellungen öffnen"))

        rule.onNodeWithText("Pflichtberechtigungen anfordern").performClick()
        val activity = scenario.activity()
        // Robolectric only records the request, so the permissions asked for are read from the
        // shadow, in the order the gate asks for them.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(
            listOf(CAMERA, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION),
            request.requestedPermissions.toList(),
        )

        // Granting first makes the package manager agree with the results array. The callback is
        // then called by hand, since no dialog answers under Robolectric.
        shadowOf(app).grantPermissions(CAMERA, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        @Suppress("DEPRECATION")
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(3) { PERMISSION_GRANTED })
        rule.awaitText("Kamera: Erteilt")
        // Fine location shows as precise, and once camera and precise location are granted the
        // request button is gone.
        rule.onNodeWithText("Standortberechtigung: Präzise").assertExists()
        assertTrue(rule.hasNoText("Pflichtberechtigungen anfordern"))
    }

    @Test
    fun approximateLocationStillOffersThePermissionRequest() {
        launch(gpsOn = true, CAMERA, ACCESS_COARSE_LOCATION)
        // Coarse location alone is not enough, so the request stays offered.
        rule.onNodeWithText("Standortberechtigung: Ungefähr").assertExists()
        rule.onNodeWithText("Pflichtberechtigungen anfordern").assertExists()
    }

    @Test
    fun gpsOffOffersOnlyTheLocationSettings() {
        launch(gpsOn = false, CAMERA, ACCESS_FINE_LOCATION)
        // Camera plus fine location, without coarse, is enough to hide the request; only GPS is
        // missing.
        rule.onNodeWithText("GPS: Deaktiviert").assertExists()
        assertTrue(rule.hasNoText("Pflichtberechtigungen anfordern"))

        rule.onNodeWithText("Standorteinstellungen öffnen").performClick()
        assertEquals(
            Settings.ACTION_LOCATION_SOURCE_SETTINGS,
            shadowOf(scenario.activity()).nextStartedActivity.action,
        )
    }
}
