/*
 * Holds one recorded scan as a flat record: when and in which session it happened, where the user
 * stood, and optional identifiers, position, distance, bearing and photo details of the object
 * seen.
 */
package de.prilania.fernrohr.data.scan

/**
 * id defaults to 0 and every object-side field defaults to null, so a scan needs only its time,
 * session, observation key, object type and the user's coordinates to be built.
 */
data class ScanEntryEntity(
    val id: Long = 0,
    val scannedAtEpochMillis: Long,
    val sessionId: String,
    val observationKey: String,
    val objectType: String,
    val objectName: String? = null,
    val icao24: String? = null,
    val registration: String? = null,
    val callsign: String? = null,
    val mmsi: String? = null,
    val imo: String? = null,
    val shipName: String? = null,
    val userLatitude: Double,
    val userLongitude: Double,
    val objectLatitude: Double? = null,
    val objectLongitude: Double? = null,
    val distanceMeters: Double? = null,
    val bearingDegrees: Double? = null,
    val dataSource: String? = null,
    val photoUrl: String? = null,
    val photoCredit: String? = null,
    val photoLicense: String? = null,
)
