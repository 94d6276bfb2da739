package de.prilania.fernrohr.data.scan

/**
 * Changing a storageValue makes rows stored under the old value read back as AIRCRAFT.
 */
enum class ScanObjectType(val storageValue: String) {
    AIRCRAFT("aircraft"),
    VESSEL("vessel"),
    ;

    companion object {
        // Unknown stored values fall back to AIRCRAFT.
        fun fromStorage(value: String): ScanObjectType {
            return entries.firstOrNull { it.storageValue == value } ?: AIRCRAFT
        }
    }
}
