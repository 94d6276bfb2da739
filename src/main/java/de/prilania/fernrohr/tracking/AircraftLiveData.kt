/*
 * Holds one live reading for an aircraft: icao24, latitude and longitude are required, while every
 * other value defaults to null when not reported.
 */
package de.prilania.fernrohr.tracking

data class AircraftLiveData(
    val icao24: String,
    val callsign: String? = null,
    val registration: String? = null,
    val latitude: Double,
    val longitude: Double,
    val altitudeMeters: Double? = null,
    val groundSpeedKnots: Double? = null,
    val trackDegrees: Double? = null,
    val verticalRateFeetPerMinute: Double? = null,
    val ageSeconds: Double? = null,
)
