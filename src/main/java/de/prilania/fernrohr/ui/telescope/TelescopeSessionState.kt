/*
 * Pairs a session phase with an optional target; the defaults mean searching with no target.
 */
package de.prilania.fernrohr.ui.telescope

import de.prilania.fernrohr.tracking.TrackingCandidate

data class TelescopeSessionState(
    val phase: TelescopeSessionPhase = TelescopeSessionPhase.SEARCHING,
    val target: TrackingCandidate? = null,
)
