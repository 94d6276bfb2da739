/*
 * Exercises ScanRepository on a Robolectric-backed ScanDatabase: inserting scans, recognising a
 * repeated observation, reading entries newest first, and deleting and clearing. resetScanDatabase
 * runs both before and after each test, so rows from one test never reach another. Each scan goes
 * through recordSuccessfulScan, which returns either Inserted with a new id or Duplicate carrying
 * the id of the existing row.
 */
package de.prilania.fernrohr.data.scan

import androidx.test.core.app.ApplicationProvider
import de.prilania.fernrohr.data.scan.ScanRepository.RecordResult
import de.prilania.fernrohr.ui.resetScanDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScanRepositoryTest {
    @Before
    @After
    fun freshDatabase() = resetScanDatabase()

    /**
     * All planes share the callsign and coordinates, so only the ICAO hex, the time and the
     * session tell two scans apart.
     */
    private fun plane(at: Long, icao: String, session: String = "s1") = ScanRecord(
        scannedAtEpochMillis = at, sessionId = session, objectType = ScanObjectType.AIRCRAFT,
        userLatitude = 52.5, userLongitude = 13.4, icao24 = icao, callsign = "DLH4AB",
    )

    @Test
    fun recordsReadsDeletesAndClearsScans() = runBlocking {
        val repo = ScanRepository(ScanDatabase.getInstance(ApplicationProvider.getApplicationContext()).scanEntryDao())
        val first = repo.recordSuccessfulScan(plane(1_000, "3C6444")) as RecordResult.Inserted
        // same observation in the same session, differently written identifier
        assertEquals(RecordResult.Duplicate(first.id), repo.recordSuccessfulScan(plane(1_500, " 3c6444 ")))
        // The same aircraft in another session becomes a new row, so duplicates are matched per
        // session as well as per observation key.
        assertTrue(repo.recordSuccessfulScan(plane(1_600, "3c6444", session = "s2")) is RecordResult.Inserted)
        val second = repo.recordSuccessfulScan(plane(2_000, "4B1805")) as RecordResult.Inserted
        // Entries come newest first, and the duplicate at 1_500 never became a row.
        assertEquals(listOf(2_000L, 1_600L, 1_000L), repo.entries.first().map { it.scannedAtEpochMillis })

        val stored = repo.getById(first.id)!!
        assertEquals("aircraft:3c6444", stored.observationKey)
        assertEquals("DLH4AB", stored.callsign)

        // delete reports whether a row was removed, so deleting the same id a second time gives
        // false.
        assertTrue(repo.delete(second.id))
        assertFalse(repo.delete(second.id))
        assertNull(repo.getById(second.id))
        // clear returns the number of rows it removed: the two left after deleting the 2_000 scan,
        // then zero on the empty table.
        assertEquals(2, repo.clear())
        assertEquals(0, repo.clear())
        assertEquals(emptyList<ScanEntryEntity>(), repo.entries.first())
    }
}
