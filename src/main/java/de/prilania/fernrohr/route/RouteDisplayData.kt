/*
 * Holds one route result with endpoints, drawn path and kilometre distance; the derived distances
 * are recomputed on every access.
 */
package de.prilania.fernrohr.route

import kotlin.math.roundToInt

/**
 * UI-agnostisches Routenergebnis.
 */
data class RouteDisplayData(
    val objectName: String,
    val objectType: RouteObjectType,
    val origin: RouteEndpoint,
    val destination: RouteEndpoint,
    val path: List<GeoPoint>,
    val distanceKm: Double,
    val kind: RouteKind,
    val currentPosition: GeoPoint? = null
) {
    /**
     * One nautical mile is 1.852 km, so 3.704 km gives 2.0.
     */
    val distanceNm: Double get() = distanceKm / 1.852
    val roundedDistanceKm: Int get() = distanceKm.roundToInt()
    val roundedDistanceNm: Int get() = distanceNm.roundToInt()
}
