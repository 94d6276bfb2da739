/*
 * One location fix in degrees, meters and epoch milliseconds, with optional altitude.
 */
package de.prilania.fernrohr.location

data class LocationReading(
    val latitude: Double,
    val longitude: Double,
    val accuracyMeters: Float,
    val timestampMillis: Long,
    val altitudeMeters: Double? = null
)
