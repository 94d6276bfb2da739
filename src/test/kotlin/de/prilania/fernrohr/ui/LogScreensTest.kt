/*
 * Tests the Log tab end to end on a real ScanRepository. setUp stores one aircraft scan and one
 * vessel scan, launches MainActivity and opens the Log tab. The tests then check the list, the
 * overview map's markers, marker taps, the detail screen and its map, and deleting one scan or all
 * of them behind a confirmation. Map checks go through shownMap and wait for the marker count,
 * since markers can arrive after the map does. Each test starts and ends with an empty database.
 */
package de.prilania.fernrohr.ui

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.prilania.fernrohr.MainActivity
import de.prilania.fernrohr.data.scan.ScanObjectType
import de.prilania.fernrohr.data.scan.ScanRecord
import de.prilania.fernrohr.data.scan.ScanRepository.RecordResult
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.maps.MapLibreMap
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1600dp")
class LogScreensTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * Id of the stored aircraft scan, used to check that deleting it removes it from the
     * repository.
     */
    private var aircraftId = 0L

    @Before
    fun setUp() {
        resetScanDatabase()
        runBlocking {
            val repo = scanRepository()
            // The cast to RecordResult.Inserted fails the setup unless the scan was stored as new,
            // and yields its id.
            aircraftId = (repo.recordSuccessfulScan(
                ScanRecord(
                    2_000L, "s1", ScanObjectType.AIRCRAFT, 50.0, 8.0,
                    icao24 = "3c6444", registration = "D-AIXA", callsign = "DLH400",
                    objectLatitude = 50.1, objectLongitude = 8.1, distanceMeters = 12_300.0,
                ),
            ) as RecordResult.Inserted).id
            // A vessel without object position: only its user marker goes on the map.
            repo.recordSuccessfulScan(
                ScanRecord(1_000L, "s1", ScanObjectType.VESSEL, 54.0, 10.0, mmsi = "211000000", shipName = "Nordlicht"),
            )
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.tab("Log")
        // The callsign appearing means the list has loaded from the database.
        rule.awaitText("DLH400")
    }

    @After
    fun tearDown() {
        if (::scenario.isInitialized) scenario.close()
        resetScanDatabase()
    }

    private fun awaitMap(markers: Int): MapLibreMap {
        val map = checkNotNull(rule.shownMap(scenario)) { "no MapView shown" }
        // Waits up to 15 s for the expected count and throws on timeout, which fails the test.
        rule.waitUntil(15_000) { map.markers.size == markers }
        return map
    }

    private fun openAircraftFromList() {
        rule.onNodeWithText("DLH400").performClick()
        rule.awaitText("Callsign: DLH400")
    }

    @Test
    fun logListsStoredScansAndPutsThemOnTheMap() {
        // List titles pair the type label with the primary identifier: registration for the
        // aircraft, and MMSI for the vessel, which has no IMO.
        rule.onNodeWithText("Flugzeug · D-AIXA").assertExists()
        rule.onNodeWithText("Schiff · 211000000").assertExists()
        // Only the aircraft has a distance.
        rule.onAllNodesWithText("Entfernung:", substring = true).assertCountEquals(1)
        // The aircraft gives two markers, its user position titled by callsign and its object
        // position. The vessel gives only its user position, titled by ship name.
        val titles = awaitMap(markers = 3).markers.map { it.options.title }
        assertEquals(listOf("DLH400", "DLH400 · Objektposition", "Nordlicht"), titles)
    }

    @Test
    fun markerTapShowsTheScanAndOpensIt() {
        val map = awaitMap(markers = 3)
        assertTrue(rule.hasNoText("Details öffnen"))
        // A tap on the Nordlicht marker shows a preview offering the details button.
        map.performMarkerClick(map.markers.single { it.options.title == "Nordlicht" })
        rule.awaitText("Details öffnen")
        rule.onNodeWithText("Details öffnen").performClick()
        rule.awaitText("Schiffsname: Nordlicht")
        rule.onNodeWithText("Technische Daten · MMSI: 211000000").assertExists()
    }

    @Test
    fun detailTogglesItsMapAndLeavingTheTabClosesIt() {
        openAircraftFromList()
        rule.onNodeWithText("Registrierung: D-AIXA").assertExists()
        rule.onNodeWithText("Technische Daten · ICAO24 / Mode-S: 3c6444").assertExists()
        // The detail screen has no map until asked for one.
        assertNull(rule.shownMap(scenario))

        rule.onNodeWithText("Auf Karte zeigen").performClick()
        // The detail map holds only this scan: its user position and its object position.
        assertEquals(2, awaitMap(markers = 2).markers.size)
        rule.onNodeWithText("Karte ausblenden").performClick()
        rule.awaitText("Auf Karte zeigen")
        assertNull(rule.shownMap(scenario))

        rule.tab("Info")
        // Leaving the tab and coming back returns to the list, where the clear-all button shows.
        rule.tab("Log")
        rule.awaitText("Gesamten Verlauf löschen")
        assertTrue(rule.hasNoText("Callsign: DLH400"))
    }

    @Test
    fun deleteRemovesTheScanOnlyAfterConfirm() {
        openAircraftFromList()
        rule.onNodeWithText("Diesen Log-Eintrag löschen").performClick()
        // Cancelling the confirm dialog keeps the detail open and the scan stored.
        rule.onNodeWithText("Abbrechen").performClick()
        rule.waitForIdle()
        assertTrue(rule.hasNoText("Scan löschen?"))
        rule.onNodeWithText("Callsign: DLH400").assertExists()

        rule.onNodeWithText("Diesen Log-Eintrag löschen").performClick()
        rule.onNodeWithText("Scan löschen?").assertExists()
        rule.onNodeWithText("Löschen").performClick()
        // After deleting, only the vessel is listed and the repository no longer has the
        // aircraft's id.
        rule.awaitText("Nordlicht")
        assertTrue(rule.hasNoText("DLH400"))
        assertNull(runBlocking { scanRepository().getById(aircraftId) })
    }

    @Test
    fun clearAllEmptiesTheLogOnlyAfterConfirm() {
        rule.onNodeWithText("Gesamten Verlauf löschen").performClick()
        rule.onNodeWithText("Abbrechen").performClick()
        rule.waitForIdle()
        // Cancel leaves both scans in the repository.
        assertEquals(2, runBlocking { scanRepository().entries.first() }.size)

        rule.onNodeWithText("Gesamten Verlauf löschen").performClick()
        rule.onNodeWithText("Alles löschen").performClick()
        rule.awaitText("Noch keine echten Scans gespeichert.")
        assertTrue(rule.hasNoText("DLH400"))
        // With no scans left, the overview map is not shown.
        assertNull(rule.shownMap(scenario))
        assertTrue(runBlocking { scanRepository().entries.first() }.isEmpty())
    }
}
