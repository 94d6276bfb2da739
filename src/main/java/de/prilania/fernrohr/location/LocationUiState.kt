/*
 * Snapshot of permission, GPS status, latest fix and error message shown to the UI.
 */
package de.prilania.fernrohr.location

data class LocationUiState(
    val permissionLevel: LocationPermissionLevel = LocationPermissionLevel.NONE,
    val gpsEnabled: Boolean = false,
    val reading: LocationReading? = null,
    val errorMessage: String? = null
) {
    /**
     * Only PRECISE permission can be ready; APPROXIMATE never is.
     */
    val isLocationReady: Boolean
        get() = permissionLevel == LocationPermissionLevel.PRECISE && gpsEnabled && reading != null
}
