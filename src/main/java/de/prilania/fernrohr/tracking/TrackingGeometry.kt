/*
 * Provides spherical helpers for aiming a device at aircraft: great-circle distance, initial
 * bearing, curvature-corrected elevation, angle wrapping, zoomed field of view and a weighted 0..1
 * match score. TrackingEngine feeds distance into elevationDegrees and bearing into
 * signedAngleError before scoring.
 */
package de.prilania.fernrohr.tracking

import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

object TrackingGeometry {
    private const val EARTH_RADIUS_METERS = 6_371_008.8

    /**
     * Haversine formula on a sphere of mean Earth radius; gives ground distance along the surface,
     * ignoring altitude.
     */
    fun distanceMeters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val lat1Radians = Math.toRadians(lat1)
        val lat2Radians = Math.toRadians(lat2)
        val latitudeDelta = Math.toRadians(lat2 - lat1)
        val longitudeDelta = Math.toRadians(lon2 - lon1)
        val a = sin(latitudeDelta / 2).pow(2) +
            cos(lat1Radians) * cos(lat2Radians) * sin(longitudeDelta / 2).pow(2)
        return EARTH_RADIUS_METERS * 2 * atan2(sqrt(a), sqrt(1 - a))
    }

    /**
     * Initial great-circle bearing from point 1 to point 2, returned in 0..360 with 0 as north.
     */
    fun bearingDegrees(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val lat1Radians = Math.toRadians(lat1)
        val lat2Radians = Math.toRadians(lat2)
        val longitudeDelta = Math.toRadians(lon2 - lon1)
        val y = sin(longitudeDelta) * cos(lat2Radians)
        val x = cos(lat1Radians) * sin(lat2Radians) - sin(lat1Radians) * cos(lat2Radians) * cos(longitudeDelta)
        return normalize360(Math.toDegrees(atan2(y, x)))
    }

    fun elevationDegrees(
        groundDistanceMeters: Double,
        targetAltitudeMeters: Double,
        userAltitudeMeters: Double = 0.0
    ): Double {
        // Target at the user's position: report straight up or down, and equal altitudes count as
        // up.
        if (groundDistanceMeters <= 0.0) {
            return if (targetAltitudeMeters >= userAltitudeMeters) 90.0 else -90.0
        }
        // Approximate drop of the target below the horizon due to Earth curvature.
        val straightDrop = groundDistanceMeters.pow(2) / (2 * EARTH_RADIUS_METERS)
        // Example: at 10 km the drop is about 7.8 m, so a target at 1000 m seen from sea level
        // sits near 5.7 degrees.
        val effectiveAltitude = targetAltitudeMeters - userAltitudeMeters - straightDrop
        return Math.toDegrees(atan2(effectiveAltitude, groundDistanceMeters))
    }

    /**
     * Kotlin's % keeps the dividend's sign, so -30 stays -30 and is shifted to 330.
     */
    fun normalize360(value: Double): Double {
        val normalized = value % 360.0
        return if (normalized < 0.0) normalized + 360.0 else normalized
    }

    fun signedAngleError(targetDegrees: Double, referenceDegrees: Double): Double {
        var error = normalize360(targetDegrees) - normalize360(referenceDegrees)
        if (error > 180.0) error -= 360.0
        if (error < -180.0) error += 360.0
        return error
    }

    /**
     * Zoom narrows the view through the tangent, not linearly: 60 degrees at zoom 2 gives about
     * 32.2 degrees.
     */
    fun effectiveFovDegrees(baseFovDegrees: Double, zoomRatio: Double): Double {
        require(baseFovDegrees > 0.0)
        require(zoomRatio > 0.0)
        val baseRadians = Math.toRadians(baseFovDegrees)
        return Math.toDegrees(2.0 * atan(tan(baseRadians / 2.0) / zoomRatio))
    }

    fun kmToNauticalMiles(km: Double): Double = km / 1.852

    fun score(
        horizontalErrorDegrees: Double,
        verticalErrorDegrees: Double,
        horizontalHalfFovDegrees: Double,
        verticalHalfFovDegrees: Double,
        distanceMeters: Double,
        maxDistanceMeters: Double,
        ageSeconds: Double?
    ): Double {
        // Each term is 1 when perfectly aligned and 0 at the limit, e.g. 15.75 of 31.5 degrees
        // gives 0.5; divisor floors avoid division by zero.
        val horizontal = 1.0 - (abs(horizontalErrorDegrees) / horizontalHalfFovDegrees.coerceAtLeast(0.1)).coerceIn(0.0, 1.0)
        val vertical = 1.0 - (abs(verticalErrorDegrees) / verticalHalfFovDegrees.coerceAtLeast(0.1)).coerceIn(0.0, 1.0)
        val radius = 1.0 - (distanceMeters / maxDistanceMeters.coerceAtLeast(1.0)).coerceIn(0.0, 1.0)
        val freshness = 1.0 - ((ageSeconds ?: 0.0) / TrackingEngine.MAX_POSITION_AGE_SECONDS).coerceIn(0.0, 1.0)
        // Aiming dominates; a centred, fresh target at half the radius scores 0.95.
        return (horizontal * 0.45 + vertical * 0.35 + radius * 0.10 + freshness * 0.10).coerceIn(0.0, 1.0)
    }
}
