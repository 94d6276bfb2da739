/*
 * Decides which aircraft is the tracking target. Once a target is selected it sticks: each update
 * only refreshes its data from the candidate with the same icao24, and keeps the last known copy
 * if that candidate leaves the list. With no selection, LockStabilizer chooses; its result becomes
 * the sticky selection. Otherwise the phase reports CANDIDATE or SEARCHING. reset clears both.
 */
package de.prilania.fernrohr.tracking

class TargetSelectionController(
    private val lockStabilizer: LockStabilizer = LockStabilizer()
) {
    private var selected: TrackingCandidate? = null

    fun update(candidates: List<TrackingCandidate>): TrackingSelection {
        val current = selected
        if (current != null) {
            // Matching uses icao24 alone, so an invisible candidate still refreshes the selection.
            val refreshed = candidates.firstOrNull { it.aircraft.icao24 == current.aircraft.icao24 }
            if (refreshed != null) {
                selected = refreshed
            }
            return TrackingSelection(
                phase = TrackingSelectionPhase.SELECTED,
                selected = selected ?: current,
                selectedInSight = refreshed?.isVisible == true
            )
        }

        val stabilized = lockStabilizer.update(candidates)
        if (stabilized != null) {
            // From here on, LockStabilizer is not consulted again until reset.
            selected = stabilized
            return TrackingSelection(
                phase = TrackingSelectionPhase.SELECTED,
                selected = stabilized,
                selectedInSight = true
            )
        }

        // Uses the same MIN_LOCK_SCORE threshold as LockStabilizer, so CANDIDATE means a lock may
        // still be building.
        val hasVisibleCandidate = candidates.any { it.isVisible && it.score >= TrackingEngine.MIN_LOCK_SCORE }
        return TrackingSelection(
            phase = if (hasVisibleCandidate) {
                TrackingSelectionPhase.CANDIDATE
            } else {
                TrackingSelectionPhase.SEARCHING
            }
        )
    }

    fun reset() {
        selected = null
        lockStabilizer.reset()
    }
}
