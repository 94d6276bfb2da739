/*
 * Keeps one mutable session state and moves it through searching, target acquired, result and
 * resetting, then back to searching. Each step changes the state only from the phases it permits.
 * Otherwise it returns the current state untouched, so repeated or out-of-order calls do nothing.
 * A separate function picks the sound cue for a phase change.
 */
package de.prilania.fernrohr.ui.telescope

import de.prilania.fernrohr.tracking.TrackingCandidate

/** Steps the telescope session through searching, target acquired, result and resetting. */
class TelescopeSessionController {
    private var state = TelescopeSessionState()

    fun acquire(target: TrackingCandidate): TelescopeSessionState {
        if (state.phase == TelescopeSessionPhase.SEARCHING) {
            state = TelescopeSessionState(TelescopeSessionPhase.TARGET_ACQUIRED, target)
        }
        return state
    }

    fun showResult(): TelescopeSessionState {
        if (state.phase == TelescopeSessionPhase.TARGET_ACQUIRED && state.target != null) {
            state = state.copy(phase = TelescopeSessionPhase.RESULT)
        }
        return state
    }

    fun beginReset(): TelescopeSessionState {
        // Reset also works straight from TARGET_ACQUIRED, skipping RESULT, and the new state drops
        // the target.
        if (state.phase == TelescopeSessionPhase.RESULT || state.phase == TelescopeSessionPhase.TARGET_ACQUIRED) {
            state = TelescopeSessionState(TelescopeSessionPhase.RESETTING)
        }
        return state
    }

    fun finishReset(): TelescopeSessionState {
        if (state.phase == TelescopeSessionPhase.RESETTING) {
            state = TelescopeSessionState(TelescopeSessionPhase.SEARCHING)
        }
        return state
    }
}

/**
 * Only two transitions play a sound; TARGET_ACQUIRED to RESULT, for example, gives null.
 */
fun soundCueForTransition(
    from: TelescopeSessionPhase,
    to: TelescopeSessionPhase,
): TelescopeSoundCue? = when {
    from == TelescopeSessionPhase.SEARCHING && to == TelescopeSessionPhase.TARGET_ACQUIRED ->
        TelescopeSoundCue.SHUTTER_CLOSE

    from == TelescopeSessionPhase.RESULT && to == TelescopeSessionPhase.RESETTING ->
        TelescopeSoundCue.SHUTTER_OPEN

    else -> null
}
