package de.prilania.fernrohr.tracking

/**
 * Candidates are expected best-first, because the first visible one at or above MIN_LOCK_SCORE
 * counts as the best. A new id locks only after it wins requiredConsecutiveWins updates in a row.
 */
class LockStabilizer(
    private val requiredConsecutiveWins: Int = 3,
    private val switchAdvantage: Double = 0.12
) {
    private var lockedId: String? = null
    private var pendingId: String? = null
    private var pendingWins = 0

    fun update(candidates: List<TrackingCandidate>): TrackingCandidate? {
        val best = candidates.firstOrNull { it.isVisible && it.score >= TrackingEngine.MIN_LOCK_SCORE }
        if (best == null) {
            pendingId = null
            pendingWins = 0
            return candidates.firstOrNull { it.aircraft.icao24 == lockedId && it.isVisible }
        }

        val locked = candidates.firstOrNull { it.aircraft.icao24 == lockedId && it.isVisible }
        // A visible lock yields only to a challenger at least switchAdvantage ahead: locked 0.60
        // needs 0.72.
        if (locked != null && best.aircraft.icao24 != locked.aircraft.icao24 &&
            best.score < locked.score + switchAdvantage
        ) {
            // A challenger held back has not won this update, so its streak starts over.
            pendingId = null
            pendingWins = 0
            return locked
        }

        if (best.aircraft.icao24 == lockedId) {
            // The lock winning this update breaks any challenger's streak.
            pendingId = null
            pendingWins = 0
            return best
        }

        if (pendingId == best.aircraft.icao24) {
            pendingWins++
        } else {
            pendingId = best.aircraft.icao24
            pendingWins = 1
        }

        if (pendingWins >= requiredConsecutiveWins) {
            lockedId = best.aircraft.icao24
            pendingId = null
            pendingWins = 0
            return best
        }

        // The lock is held until the challenger's streak completes. The result is null if the
        // locked target is not visible.
        return locked
    }

    fun reset() {
        lockedId = null
        pendingId = null
        pendingWins = 0
    }
}
