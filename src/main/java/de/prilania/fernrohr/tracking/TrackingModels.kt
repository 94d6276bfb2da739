/*
 * Reduces provider status, ranked candidates and the selection to a single provider state.
 */
package de.prilania.fernrohr.tracking

fun resolveAdsbProviderState(
    status: AdsbStatus,
    candidates: List<TrackingCandidate>,
    selection: TrackingSelection
): AdsbProviderState = when {
    // Cases are checked in order, so a selected target overrides errors and errors override an
    // empty result.
    selection.phase == TrackingSelectionPhase.SELECTED -> AdsbProviderState.TARGET_SELECTED
    status.errorMessage != null -> AdsbProviderState.PROVIDER_ERROR
    status.lastRequestEpochMillis == null -> AdsbProviderState.NOT_REQUESTED
    status.receivedCount == 0 -> AdsbProviderState.NO_OBJECTS_IN_RADIUS
    candidates.any { it.isVisible && it.score >= TrackingEngine.MIN_LOCK_SCORE } ->
        AdsbProviderState.CANDIDATE_VISIBLE
    else -> AdsbProviderState.OBJECTS_LOADED_NO_VISIBLE
}
