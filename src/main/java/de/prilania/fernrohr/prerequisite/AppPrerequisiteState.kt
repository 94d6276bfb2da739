/*
 * Full operation is ready only when the location state reports ready and camera permission is
 * granted.
 */
package de.prilania.fernrohr.prerequisite

import de.prilania.fernrohr.location.LocationUiState

data class AppPrerequisiteState(
    val locationState: LocationUiState = LocationUiState(),
    val cameraPermissionGranted: Boolean = false,
) {
    val isFullOperationReady: Boolean
        get() = locationState.isLocationReady && cameraPermissionGranted
}
