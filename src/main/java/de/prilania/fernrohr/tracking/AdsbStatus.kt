/*
 * Snapshot of the latest aircraft request: radius, timing, HTTP result, filter counts and error.
 * Every field defaults to null or zero except the radius.
 */
package de.prilania.fernrohr.tracking

data class AdsbStatus(
    val radiusKm: Double = TrackingEngine.DEFAULT_AIRCRAFT_RADIUS_KM,
    val lastRequestEpochMillis: Long? = null,
    val httpStatus: Int? = null,
    val providerMessage: String? = null,
    val receivedCount: Int = 0,
    val distanceOkCount: Int = 0,
    val horizontalOkCount: Int = 0,
    val verticalOkCount: Int = 0,
    val lockCandidateCount: Int = 0,
    val errorMessage: String? = null
)
