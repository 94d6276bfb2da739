/*
 * Checks DiagnosticLogStore against its JSON-lines file in the app's files dir. update() appends n
 * plain adsb-update events around route-lookup records. The tests then read the newest lookup back
 * as a RouteDiagnosticSnapshot, clear the file, and watch it stay capped at 250 lines.
 */
package de.prilania.fernrohr.tracking

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import de.prilania.fernrohr.route.Airport
import de.prilania.fernrohr.route.GeoPoint
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiagnosticLogStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val store = DiagnosticLogStore(context)
    private val file = File(context.filesDir, "tracking-diagnostics.jsonl")
    /**
     * Each update is written with latitude 52.5 and a null longitude.
     */
    private fun update(n: Int = 1) = repeat(n) { store.append("adsb-update", TrackingUiState(), 52.5, null) }
    private fun airport(iata: String) = Airport(iata, null, iata, null, GeoPoint(50.0, 8.0))

    @Test
    fun latestRouteLookupIsReadBackUntilCleared() {
        update()
        store.appendRouteLookup("3c6444", null, AircraftRouteLookup(AircraftRouteLookupStatus.ERROR, null))
        update()
        store.appendRouteLookup("3c6444", " dlh4ab", AircraftRouteLookup(AircraftRouteLookupStatus.SUCCESS, "DLH4AB",
            httpStatus = 200, origin = airport("FRA"), destination = airport("JFK")))
        update()
        // The raw callsign comes back trimmed but in its own case, next to the lookup's normalized
        // one. The status is lower-cased and the provider is ADSBdb.
        assertEquals(RouteDiagnosticSnapshot("dlh4ab", "DLH4AB", "success", "ADSBdb", "FRA", "JFK", 200),
            store.latestRouteLookup())
        assertTrue(store.clear())
        assertNull(store.latestRouteLookup())
    }

    @Test
    fun olderLookupWithMissingFieldsAndTrimAt250Lines() {
        store.appendRouteLookup("3c6444", null, AircraftRouteLookup(AircraftRouteLookupStatus.NO_RESULT, null))
        // A line that is not JSON is skipped when reading, so the lookup written before it is
        // still found.
        file.appendText("not json\n")
        assertEquals(RouteDiagnosticSnapshot(null, null, "no_result", "ADSBdb", null, null, null), store.latestRouteLookup())
        update(248)
        assertEquals(250, file.readLines().size)
        // The lookup and the bad line plus 248 updates make 250 lines. The 251st line drops the
        // oldest, the lookup, so after this no lookup can be found.
        update()
        val lines = file.readLines()
        assertEquals(250, lines.size)
        assertTrue(lines[0].startsWith("not json"))
        // A null longitude is left out of the JSON line instead of being written as null.
        assertTrue(lines[249].contains("\"latitude\":52.5") && !lines[249].contains("longitude\""))
        update()
        assertNull(store.latestRouteLookup())
    }
}
