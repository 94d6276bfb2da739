/*
 * Checks the diagnostics section of the Info tab. A route lookup is written through
 * DiagnosticLogStore before MainActivity starts. The section is then opened, its last-lookup
 * fields checked, cleared locally, hidden and shown again. The store here and the screen use the
 * same application files dir, so the appended lookup is what the section shows.
 */
package de.prilania.fernrohr.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.prilania.fernrohr.MainActivity
import de.prilania.fernrohr.route.Airport
import de.prilania.fernrohr.route.GeoPoint
import de.prilania.fernrohr.tracking.AircraftRouteLookup
import de.prilania.fernrohr.tracking.AircraftRouteLookupStatus
import de.prilania.fernrohr.tracking.DiagnosticLogStore
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1600dp")
class InfoScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After
    fun tearDown() {
        if (::scenario.isInitialized) scenario.close()
        resetScanDatabase()
    }

    @Test
    fun diagnosticsShowLastRouteLookupAndCanBeClearedAndHidden() {
        // There is no @Before here, so the database is reset inside the test, ahead of the launch.
        resetScanDatabase()
        val store = DiagnosticLogStore(app)
        store.appendRouteLookup(
            "3c6444", "DLH400",
            AircraftRouteLookup(
                status = AircraftRouteLookupStatus.SUCCESS,
                normalizedCallsign = null,
                httpStatus = 200,
                origin = Airport(iataCode = "FRA", icaoCode = "EDDF", name = "Frankfurt", position = GeoPoint(50.03, 8.57)),
            ),
        )
        // The activity starts only after the lookup is stored, so the screen finds it on first
        // display.
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.tab("Info")
        rule.awaitText("Diagnose anzeigen")
        // The section starts collapsed, so none of its content is composed.
        assertTrue(rule.hasNoText("Letzter Route-Lookup"))

        rule.onNodeWithText("Diagnose anzeigen").performClick()
        rule.awaitText("Letzter Route-Lookup")
        // No normalized callsign: the raw one is shown; no destination: a dash.
        listOf("tracking-diagnostics.jsonl", "DLH400", "success", "ADSBdb", "FRA", "\u2014", "200")
            .forEach { rule.onNodeWithText(it).assertExists() }

        rule.onNodeWithText("Diagnose lokal löschen").performClick()
        rule.awaitText("Diagnose wurde lokal geleert.")
        assertTrue(rule.hasNoText("Letzter Route-Lookup"))
        // Clearing from the screen empties the store's file too, so reading it back gives no
        // lookup.
        assertNull(store.latestRouteLookup())

        rule.onNodeWithText("Diagnose ausblenden").performClick()
        rule.awaitText("Diagnose anzeigen")
        assertTrue(rule.hasNoText("Diagnose wurde lokal geleert."))
        assertTrue(rule.hasNoText("Diagnose lokal löschen"))
        // The message is kept while hidden and comes back with the section.
        rule.onNodeWithText("Diagnose anzeigen").performClick()
        rule.awaitText("Diagnose wurde lokal geleert.")
    }
}
