/*
 * Holds one aircraft's geometry relative to the device's aim, its match score and the reason it
 * was rejected.
 */
package de.prilania.fernrohr.tracking

data class TrackingCandidate(
    val aircraft: AircraftLiveData,
    val distanceMeters: Double,
    val bearingDegrees: Double,
    val elevationDegrees: Double?,
    val horizontalErrorDegrees: Double,
    val verticalErrorDegrees: Double?,
    val score: Double,
    val rejection: CandidateRejection
) {
    /**
     * Only unrejected candidates count as visible.
     */
    val isVisible: Boolean
        get() = rejection == CandidateRejection.NONE
}
