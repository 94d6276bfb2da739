/*
 * Computes distances and great-circle paths on a spherical Earth. Each point becomes a unit
 * vector, and the central angle comes from their clamped dot product. Intermediate points come
 * from spherical linear interpolation of the two vectors and are converted back to degrees. The
 * result has pointCount entries, except for coincident or antipodal inputs, which return just the
 * two endpoints.
 */
package de.prilania.fernrohr.route

import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Calculates display-ready flight-path points using the Earth as a sphere.
 */
class AircraftRouteCalculator(
    private val pointCount: Int = DEFAULT_POINT_COUNT,
) {
    init {
        require(pointCount >= 2) { "A route needs at least two points." }
    }

    /**
     * Arc length is the central angle in radians times the mean radius, so a quarter circle (π/2)
     * gives about 10 007.6 km.
     */
    fun distanceKm(start: GeoPoint, end: GeoPoint): Double = centralAngle(start, end) * EARTH_MEAN_RADIUS_KM

    /**
     * Returns [pointCount] points from [start] to [end].
     *
     * Antipodal origin/destination pairs have infinitely many great-circle connections.
     * In that degenerate case the method returns only the two endpoints
     * instead of inventing arbitrary intermediate points.
     */
    fun greatCirclePoints(start: GeoPoint, end: GeoPoint): List<GeoPoint> {
        val angle = centralAngle(start, end)
        // Coincident points give no direction to interpolate along, so only the two inputs are
        // returned.
        if (angle < EPSILON) return listOf(start, end)

        val sinAngle = sin(angle)
        // An angle near π makes the sine nearly zero, which would blow up the weights below.
        if (abs(sinAngle) < EPSILON) return listOf(start, end)

        val startVector = start.toVector()
        val endVector = end.toVector()
        val points = buildList(pointCount) {
            for (index in 0 until pointCount) {
                // With the default 128 points, fraction runs from 0 at index 0 to 1 at index 127
                // in steps of 1/127.
                val fraction = index.toDouble() / (pointCount - 1)
                // At fraction 0 the start weight is sin(angle)/sin(angle) = 1 and the end weight
                // is 0, so the first point lands on start.
                val startWeight = sin((1.0 - fraction) * angle) / sinAngle
                val endWeight = sin(fraction * angle) / sinAngle
                add(
                    Vector3(
                        x = startVector.x * startWeight + endVector.x * endWeight,
                        y = startVector.y * startWeight + endVector.y * endWeight,
                        z = startVector.z * startWeight + endVector.z * endWeight,
                    )
                        .normalized()
                        .toGeoPoint()
                )
            }
        }.toMutableList()

        // Pin the exact endpoints so rounding in the interpolation does not shift them.
        points[0] = start
        points[points.lastIndex] = end
        return points
    }

    private fun centralAngle(start: GeoPoint, end: GeoPoint): Double {
        val a = start.toVector()
        val b = end.toVector()
        // Rounding can push the dot product slightly past ±1, where acos would return NaN.
        val dot = (a.x * b.x + a.y * b.y + a.z * b.z).coerceIn(-1.0, 1.0)
        return acos(dot)
    }

    private fun GeoPoint.toVector(): Vector3 {
        val latitudeRadians = latitude.toRadians()
        val longitudeRadians = longitude.toRadians()
        val horizontalRadius = cos(latitudeRadians)
        return Vector3(
            x = horizontalRadius * cos(longitudeRadians),
            y = horizontalRadius * sin(longitudeRadians),
            z = sin(latitudeRadians),
        )
    }

    private fun Double.toRadians(): Double = Math.toRadians(this)

    private data class Vector3(val x: Double, val y: Double, val z: Double) {
        fun normalized(): Vector3 {
            val magnitude = sqrt(x * x + y * y + z * z)
            return if (magnitude < EPSILON) this else copy(x / magnitude, y / magnitude, z / magnitude)
        }

        fun toGeoPoint(): GeoPoint {
            val latitude = Math.toDegrees(atan2(z, sqrt(x * x + y * y)))
            var longitude = Math.toDegrees(atan2(y, x))
            if (longitude > 180.0) longitude -= 360.0
            if (longitude < -180.0) longitude += 360.0
            return GeoPoint(latitude, longitude)
        }
    }

    companion object {
        const val DEFAULT_POINT_COUNT = 128
        const val EARTH_MEAN_RADIUS_KM = 6_371.0088

        private const val EPSILON = 1e-12
    }
}
