/*
 * Turns live aircraft, the user's position, the device orientation and the camera field of view
 * into ranked candidates. For each aircraft it gets distance, bearing and elevation from
 * TrackingGeometry and compares them with azimuth and pitch. It then picks the first matching
 * rejection reason and scores only unrejected aircraft.
 */
package de.prilania.fernrohr.tracking

import kotlin.math.abs

object TrackingEngine {
    const val DEFAULT_AIRCRAFT_RADIUS_KM = 100.0
    const val DEFAULT_SHIP_RADIUS_KM = 30.0
    const val HORIZONTAL_TOLERANCE_DEGREES = 4.0
    const val VERTICAL_TOLERANCE_DEGREES = 4.0
    const val MIN_LOCK_SCORE = 0.55
    /**
     * Older positions are rejected as stale; the same limit is where the freshness term in
     * TrackingGeometry.score reaches zero.
     */
    const val MAX_POSITION_AGE_SECONDS = 30.0

    @Suppress("LongParameterList")
    fun evaluate(
        aircraft: List<AircraftLiveData>,
        userLatitude: Double,
        userLongitude: Double,
        userAltitudeMeters: Double?,
        orientation: DeviceOrientation,
        camera: CameraTelemetry,
        radiusKm: Double = DEFAULT_AIRCRAFT_RADIUS_KM
    ): List<TrackingCandidate> {
        // Missing camera FOVs fall back to 55 by 35 degrees; half of each is the allowed offset on
        // either side of centre.
        val horizontalHalfFov = (camera.horizontalFovDegrees ?: 55.0) / 2.0
        val verticalHalfFov = (camera.verticalFovDegrees ?: 35.0) / 2.0
        val radiusMeters = radiusKm * 1_000.0
        return aircraft.map { target ->
            val distance = TrackingGeometry.distanceMeters(
                userLatitude,
                userLongitude,
                target.latitude,
                target.longitude
            )
            val bearing = TrackingGeometry.bearingDegrees(
                userLatitude,
                userLongitude,
                target.latitude,
                target.longitude
            )
            // Signed in -180..180, so bearing 10 against azimuth 350 gives +20, not -340.
            val horizontalError = TrackingGeometry.signedAngleError(bearing, orientation.azimuthDegrees)
            val elevation = target.altitudeMeters?.let {
                // An unknown user altitude counts as sea level; an aircraft without altitude
                // leaves elevation null.
                TrackingGeometry.elevationDegrees(distance, it, userAltitudeMeters ?: 0.0)
            }
            val verticalError = elevation?.minus(orientation.pitchDegrees)
            // The first matching case wins, so an aircraft both too far and stale reports TOO_FAR;
            // with the default FOV, horizontal errors up to 31.5 degrees pass.
            val rejection = when {
                distance > radiusMeters -> CandidateRejection.TOO_FAR
                (target.ageSeconds ?: 0.0) > MAX_POSITION_AGE_SECONDS -> CandidateRejection.STALE_POSITION
                elevation == null -> CandidateRejection.MISSING_ALTITUDE
                abs(horizontalError) > horizontalHalfFov + HORIZONTAL_TOLERANCE_DEGREES ->
                    CandidateRejection.OUTSIDE_HORIZONTAL_FOV
                // verticalError is non-null here because a null elevation was rejected above; the
                // fallback only satisfies the type.
                abs(verticalError ?: 999.0) > verticalHalfFov + VERTICAL_TOLERANCE_DEGREES ->
                    CandidateRejection.OUTSIDE_VERTICAL_FOV
                else -> CandidateRejection.NONE
            }
            // Score divides by the same widened half-FOVs as the rejection test, so accepted
            // errors stay within the divisor.
            val score = if (rejection == CandidateRejection.NONE) {
                TrackingGeometry.score(
                    horizontalErrorDegrees = horizontalError,
                    verticalErrorDegrees = verticalError ?: 0.0,
                    horizontalHalfFovDegrees = horizontalHalfFov + HORIZONTAL_TOLERANCE_DEGREES,
                    verticalHalfFovDegrees = verticalHalfFov + VERTICAL_TOLERANCE_DEGREES,
                    distanceMeters = distance,
                    maxDistanceMeters = radiusMeters,
                    ageSeconds = target.ageSeconds
                )
            } else {
                0.0
            }
            TrackingCandidate(
                aircraft = target,
                distanceMeters = distance,
                bearingDegrees = bearing,
                elevationDegrees = elevation,
                horizontalErrorDegrees = horizontalError,
                verticalErrorDegrees = verticalError,
                score = score,
                rejection = rejection
            )
        }.sortedWith(
            // Visible candidates first, then best score, then nearest.
            compareByDescending<TrackingCandidate> { it.isVisible }
                .thenByDescending { it.score }
                .thenBy { it.distanceMeters }
        )
    }
}
