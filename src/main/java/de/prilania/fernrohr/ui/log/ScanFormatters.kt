/*
 * Turns stored scan entries and raw numbers into display text. The entity's stored object type
 * decides which name and identifier fields are read, and the numeric helpers format values with
 * the device's default locale.
 */
package de.prilania.fernrohr.ui.log

import de.prilania.fernrohr.data.scan.ScanEntryEntity
import de.prilania.fernrohr.data.scan.ScanObjectType

import java.text.DateFormat
import java.text.NumberFormat
import java.util.Date

fun ScanEntryEntity.objectTypeValue(): ScanObjectType = ScanObjectType.fromStorage(objectType)

/**
 * Returns the first non-blank field in a fixed order for each type. For example, an aircraft with
 * a blank callsign but a registration shows the registration. If all fields are blank or null, a
 * German fallback label is used.
 */
fun ScanEntryEntity.displayName(): String {
    return when (objectTypeValue()) {
        ScanObjectType.AIRCRAFT -> callsign?.takeIf { it.isNotBlank() }
            ?: registration?.takeIf { it.isNotBlank() }
            ?: objectName?.takeIf { it.isNotBlank() }
            ?: icao24?.takeIf { it.isNotBlank() }
            ?: "Unbekanntes Flugzeug"

        ScanObjectType.VESSEL -> shipName?.takeIf { it.isNotBlank() }
            ?: objectName?.takeIf { it.isNotBlank() }
            ?: imo?.takeIf { it.isNotBlank() }
            ?: mmsi?.takeIf { it.isNotBlank() }
            ?: "Unbekanntes Schiff"
    }
}

/**
 * Blank values count as missing: an aircraft takes registration before icao24, a vessel takes imo
 * before mmsi, and "-" is returned if neither is set.
 */
fun ScanEntryEntity.primaryIdentifier(): String {
    return when (objectTypeValue()) {
        ScanObjectType.AIRCRAFT -> listOfNotNull(
            registration?.takeIf { it.isNotBlank() },
            icao24?.takeIf { it.isNotBlank() },
        ).firstOrNull() ?: "-"

        ScanObjectType.VESSEL -> listOfNotNull(
            imo?.takeIf { it.isNotBlank() },
            mmsi?.takeIf { it.isNotBlank() },
        ).firstOrNull() ?: "-"
    }
}

/**
 * Treats the receiver as milliseconds since the epoch and formats it in the default time zone.
 */
fun Long.formatScanTimestamp(): String {
    val formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
    return formatter.format(Date(this))
}

/**
 * Always shows six fraction digits with no grouping, so 8.5 becomes 8.500000 (decimal mark per
 * locale).
 */
fun Double.formatCoordinate(): String {
    val formatter = NumberFormat.getNumberInstance().apply {
        minimumFractionDigits = 6
        maximumFractionDigits = 6
        isGroupingUsed = false
    }
    return formatter.format(this)
}

/**
 * Takes metres and switches to kilometres from 1000 upward, e.g. 1530.0 gives 1.5 km.
 */
fun Double.formatDistance(): String {
    return if (this >= 1_000.0) {
        val formatter = NumberFormat.getNumberInstance().apply {
            maximumFractionDigits = 1
        }
        "${formatter.format(this / 1_000.0)} km"
    } else {
        val formatter = NumberFormat.getNumberInstance().apply {
            maximumFractionDigits = 0
        }
        "${formatter.format(this)} m"
    }
}

fun Double.formatBearing(): String {
    val formatter = NumberFormat.getNumberInstance().apply {
        maximumFractionDigits = 0
    }
    return "${formatter.format(this)}° · ${compassDirection(this)}"
}

private fun compassDirection(degrees: Double): String {
    val directions = arrayOf("N", "NNO", "NO", "ONO", "O", "OSO", "SO", "SSO", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW")
    // Wraps any input into the range 0 to 360, so -10 becomes 350.
    val normalized = ((degrees % 360.0) + 360.0) % 360.0
    // Adding 0.5 rounds to the nearest 22.5° sector: 350 gives 15.56 + 0.5, which truncates to 16,
    // and % 16 wraps that to N.
    val index = (((normalized / 22.5) + 0.5).toInt()) % 16
    return directions[index]
}
