/*
 * Holds a maritime route as a point path with its length in kilometres.
 */
package de.prilania.fernrohr.route

data class MaritimeRoute(
    val points: List<GeoPoint>,
    val distanceKm: Double,
)
