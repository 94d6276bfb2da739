/*
 * Current selection phase, the chosen candidate, and whether it is in sight.
 */
package de.prilania.fernrohr.tracking

data class TrackingSelection(
    val phase: TrackingSelectionPhase,
    val selected: TrackingCandidate? = null,
    val selectedInSight: Boolean = false
)
