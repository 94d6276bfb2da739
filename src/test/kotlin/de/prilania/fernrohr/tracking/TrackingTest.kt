/*
 * Exercises the tracking logic without Android views. TrackingEngine.evaluate turns aircraft
 * positions into scored or rejected TrackingCandidates for an observer at 52.0 N, 13.0 E aiming
 * north with 5° pitch. LockStabilizer and TargetSelectionController turn a run of candidate lists
 * into a locked or selected target. resolveAdsbProviderState reduces the fetch status, candidates
 * and selection to one state. c() builds a bare candidate whose score and rejection are all that
 * matter.
 */
package de.prilania.fernrohr.tracking

import de.prilania.fernrohr.tracking.AdsbProviderState.*
import de.prilania.fernrohr.tracking.CandidateRejection.*
import de.prilania.fernrohr.tracking.TrackingSelectionPhase.*
import org.junit.Assert.*
import org.junit.Test

class TrackingTest {
    private fun plane(id: String, lat: Double, lon: Double, alt: Double?, age: Double? = null) =
        AircraftLiveData(id, latitude = lat, longitude = lon, altitudeMeters = alt, ageSeconds = age)
    private fun evaluate(list: List<AircraftLiveData>, camera: CameraTelemetry = CameraTelemetry()) =
        TrackingEngine.evaluate(list, 52.0, 13.0, null, DeviceOrientation(0.0, 5.0, 0.0, true), camera)
    private fun c(id: String, score: Double, rejection: CandidateRejection = NONE) =
        TrackingCandidate(plane(id, 0.0, 0.0, 1.0), 1.0, 0.0, 1.0, 0.0, 0.0, score, rejection)
    /**
     * About 11 km due north at 1000 m, so roughly 5° up: almost on the camera axis.
     */
    private val a1 = plane("a1", 52.1, 13.0, 1000.0, 2.0)

    @Test
    fun aimedAircraftBecomesSelectedTarget() {
        val controller = TargetSelectionController()
        val status = AdsbStatus(lastRequestEpochMillis = 1, receivedCount = 1)
        val candidates = evaluate(listOf(a1))
        // With the default stabilizer the first two updates only give CANDIDATE; the third in a
        // row selects.
        repeat(2) { assertEquals(CANDIDATE, controller.update(candidates).phase) }
        assertEquals(CANDIDATE_VISIBLE, resolveAdsbProviderState(status, candidates, TrackingSelection(CANDIDATE)))
        val selection = controller.update(candidates)
        assertEquals("a1", selection.selected?.aircraft?.icao24)
        assertTrue(selection.selectedInSight)
        assertEquals(TARGET_SELECTED, resolveAdsbProviderState(status, candidates, selection))
    }

    @Test
    fun evaluateRejectsInOrderAndScoresVisibleTargets() {
        // 0.094° of longitude at this latitude is about 6.4 km east against 11.1 km north, so
        // about 30° off the heading.
        val side = plane("side", 52.1, 13.094, 1000.0)
        val all = listOf(plane("far", 53.5, 13.0, 1000.0, 60.0), plane("stale", 52.1, 13.0, null, 31.0),
            plane("noalt", 52.1, 13.0, null), plane("east", 52.0, 13.3, 10000.0), plane("high", 52.1, 13.0, 10000.0), side, a1)
        val result = evaluate(all)
        // Visible candidates lead, highest score first, followed by the rejected ones in the order
        // listed.
        assertEquals(listOf("a1" to NONE, "side" to NONE, "stale" to STALE_POSITION, "noalt" to MISSING_ALTITUDE,
            "high" to OUTSIDE_VERTICAL_FOV, "east" to OUTSIDE_HORIZONTAL_FOV, "far" to TOO_FAR),
            result.map { it.aircraft.icao24 to it.rejection })
        assertEquals(0.9808, result[0].score, 1e-3)
        assertEquals(0.5488, result[1].score, 1e-3)
        assertTrue(result.drop(2).all { it.score == 0.0 })
        // camera FOV 40 replaces the default 55: 30 degrees off axis > 20 + 4
        assertEquals(OUTSIDE_HORIZONTAL_FOV, evaluate(listOf(side), CameraTelemetry(horizontalFovDegrees = 40.0))[0].rejection)
    }

    @Test
    fun lockNeedsThreeConsecutiveWinsAndAdvantageToSwitch() {
        val s = LockStabilizer()
        fun lock(vararg cs: TrackingCandidate) = s.update(cs.toList())?.aircraft?.icao24
        assertNull(lock(c("a", 0.9)))
        assertNull(lock(c("b", 0.9)))
        assertNull(lock(c("b", 0.9)))
        // 0.5 is not a win, so b's streak starts again and the lock comes only at the third 0.9
        // after it.
        assertNull(lock(c("b", 0.5)))
        assertNull(lock(c("b", 0.9)))
        assertNull(lock(c("b", 0.9)))
        assertEquals("b", lock(c("b", 0.9)))
        // A lock is kept while a challenger leads by 0.11; a lead of 0.15 takes over on the third
        // update in a row.
        repeat(3) { assertEquals("b", lock(c("a", 0.71), c("b", 0.6))) }
        repeat(2) { assertEquals("b", lock(c("a", 0.75), c("b", 0.6))) }
        assertEquals("a", lock(c("a", 0.75), c("b", 0.6)))
        // The lock winning an update breaks the challenger's streak.
        repeat(2) { assertEquals("a", lock(c("b", 0.9), c("a", 0.6))) }
        assertEquals("a", lock(c("a", 0.95), c("b", 0.9)))
        assertEquals("a", lock(c("b", 0.9), c("a", 0.6)))
        // A rejected lock gives null for that update but is kept: a at 0.6 returns at once,
        // without a new streak.
        assertNull(lock(c("a", 0.0, TOO_FAR)))
        assertEquals("a", lock(c("a", 0.6)))
    }

    @Test
    fun selectionSticksUntilReset() {
        val t = TargetSelectionController(LockStabilizer(requiredConsecutiveWins = 1))
        // 0.54 is below the candidate threshold (0.55 is enough, see providerStatePriority), so
        // the phase stays SEARCHING.
        assertEquals(SEARCHING, t.update(listOf(c("a", 0.54))).phase)
        assertTrue(t.update(listOf(c("a", 0.9))).selectedInSight)
        val gone = t.update(emptyList())
        // With nothing in view the selection stays, with its last score, but is no longer in
        // sight.
        assertEquals(SELECTED to 0.9, gone.phase to gone.selected?.score)
        assertFalse(gone.selectedInSight)
        val hidden = t.update(listOf(c("b", 0.99), c("a", 0.0, TOO_FAR)))
        // The selected aircraft's entry is refreshed, rejection included, and the higher-scoring b
        // does not take over until reset().
        assertEquals("a" to TOO_FAR, hidden.selected?.aircraft?.icao24 to hidden.selected?.rejection)
        assertFalse(hidden.selectedInSight)
        t.reset()
        assertEquals("b", t.update(listOf(c("b", 0.99))).selected?.aircraft?.icao24)
    }

    @Test
    fun providerStatePriority() {
        val searching = TrackingSelection(SEARCHING)
        val loaded = AdsbStatus(lastRequestEpochMillis = 1, receivedCount = 2)
        fun state(s: AdsbStatus, cs: List<TrackingCandidate> = listOf(c("a", 0.9)), sel: TrackingSelection = searching) =
            resolveAdsbProviderState(s, cs, sel)
        // The priority shown is: selected target, provider error, no request made, empty result, a
        // candidate of at least 0.55, then loaded with nothing visible.
        assertEquals(TARGET_SELECTED, state(loaded.copy(errorMessage = "x"), sel = TrackingSelection(SELECTED)))
        assertEquals(PROVIDER_ERROR, state(AdsbStatus(errorMessage = "x")))
        // A received count without a request time still reads as not requested.
        assertEquals(NOT_REQUESTED, state(AdsbStatus(receivedCount = 2)))
        assertEquals(NO_OBJECTS_IN_RADIUS, state(AdsbStatus(lastRequestEpochMillis = 1)))
        assertEquals(CANDIDATE_VISIBLE, state(loaded, listOf(c("a", 0.55))))
        // A rejected 0.9 does not count as visible.
        assertEquals(OBJECTS_LOADED_NO_VISIBLE, state(loaded, listOf(c("a", 0.54), c("b", 0.9, TOO_FAR))))
    }
}
