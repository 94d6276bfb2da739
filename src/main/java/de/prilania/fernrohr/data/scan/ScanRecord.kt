/*
 * Holds one scan of an aircraft or vessel, with the user's position and optional object details,
 * and turns it into a ScanEntryEntity for storage. The entity's observationKey is computed during
 * that conversion, so toEntity throws whenever observationKey does.
 */
package de.prilania.fernrohr.data.scan

data class ScanRecord(
    val scannedAtEpochMillis: Long,
    val sessionId: String,
    val objectType: ScanObjectType,
    val userLatitude: Double,
    val userLongitude: Double,
    val objectName: String? = null,
    val icao24: String? = null,
    val registration: String? = null,
    val callsign: String? = null,
    val mmsi: String? = null,
    val imo: String? = null,
    val shipName: String? = null,
    val objectLatitude: Double? = null,
    val objectLongitude: Double? = null,
    val distanceMeters: Double? = null,
    val bearingDegrees: Double? = null,
    val dataSource: String? = null,
    val photoUrl: String? = null,
    val photoCredit: String? = null,
    val photoLicense: String? = null
) {
    /**
     * Builds the key as the type's storageValue, a colon and the trimmed, lowercased identifier;
     * for example, an aircraft with icao24 " ABC123 " yields storageValue + ":abc123".
     */
    fun observationKey(): String {
        // Takes the first non-null field in priority order, so a blank but non-null field wins
        // over later fields and then fails the check below.
        val identifier = when (objectType) {
            ScanObjectType.AIRCRAFT ->
                icao24 ?: registration ?: callsign ?: objectName
            ScanObjectType.VESSEL ->
                mmsi ?: imo ?: shipName ?: objectName
        }
        val normalized = identifier?.trim()?.lowercase()
        // Throws IllegalArgumentException when all candidates are null or the chosen one is blank
        // after trimming.
        require(!normalized.isNullOrBlank()) {
            "A successful scan needs a stable object identifier."
        }
        return "${objectType.storageValue}:$normalized"
    }

    fun toEntity(): ScanEntryEntity {
        // Copies fields one to one, except that objectType is stored as its storageValue.
        return ScanEntryEntity(
            scannedAtEpochMillis = scannedAtEpochMillis,
            sessionId = sessionId,
            observationKey = observationKey(),
            objectType = objectType.storageValue,
            objectName = objectName,
            icao24 = icao24,
            registration = registration,
            callsign = callsign,
            mmsi = mmsi,
            imo = imo,
            shipName = shipName,
            userLatitude = userLatitude,
            userLongitude = userLongitude,
            objectLatitude = objectLatitude,
            objectLongitude = objectLongitude,
            distanceMeters = distanceMeters,
            bearingDegrees = bearingDegrees,
            dataSource = dataSource,
            photoUrl = photoUrl,
            photoCredit = photoCredit,
            photoLicense = photoLicense
        )
    }
}
