/*
 * Holds degrees and throws IllegalArgumentException on construction when latitude or longitude
 * lies outside its range.
 */
package de.prilania.fernrohr.route

/**
 * Coordinates in decimal degrees.
 */
data class GeoPoint(
    val latitude: Double,
    val longitude: Double,
) {
    init {
        require(latitude in -90.0..90.0) { "Latitude must be between -90 and 90." }
        require(longitude in -180.0..180.0) { "Longitude must be between -180 and 180." }
    }
}
