/*
 * Selection phases; SELECTED overrides every other state in resolveAdsbProviderState.
 */
package de.prilania.fernrohr.tracking

enum class TrackingSelectionPhase {
    SEARCHING,
    CANDIDATE,
    SELECTED
}
