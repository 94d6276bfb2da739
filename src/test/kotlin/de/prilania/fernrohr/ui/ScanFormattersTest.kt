/*
 * Pins the German texts of the log formatters. displayName and primaryIdentifier pick among an
 * entry's fields by object type, formatDistance switches units, and formatBearing adds one of 16
 * compass sectors. The default locale is set to Germany before each test and restored after,
 * because the number formats follow it (1.000 m, 12,3 km).
 */
package de.prilania.fernrohr.ui

import de.prilania.fernrohr.data.scan.ScanEntryEntity
import de.prilania.fernrohr.ui.log.displayName
import de.prilania.fernrohr.ui.log.formatBearing
import de.prilania.fernrohr.ui.log.formatDistance
import de.prilania.fernrohr.ui.log.primaryIdentifier
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

class ScanFormattersTest {
    private val defaultLocale = Locale.getDefault()

    @Before
    fun german() = Locale.setDefault(Locale.GERMANY)

    @After
    fun restore() = Locale.setDefault(defaultLocale)

    private fun entry(
        type: String,
        callsign: String? = null,
        registration: String? = null,
        objectName: String? = null,
        icao24: String? = null,
        shipName: String? = null,
        imo: String? = null,
        mmsi: String? = null,
    ) = ScanEntryEntity(
        scannedAtEpochMillis = 0, sessionId = "s", observationKey = "k", objectType = type,
        objectName = objectName, icao24 = icao24, registration = registration, callsign = callsign,
        mmsi = mmsi, imo = imo, shipName = shipName, userLatitude = 0.0, userLongitude = 0.0,
    )

    @Test
    fun displayNameSkipsBlankFieldsInOrderAndEndsInALabel() {
        // A blank field counts as missing. For aircraft the callsign comes first, then the
        // registration ahead of the object name.
        assertEquals("D-AIXA", entry("aircraft", callsign = " ", registration = "D-AIXA", objectName = "A320").displayName())
        assertEquals("3c6444", entry("aircraft", callsign = "", objectName = " ", icao24 = "3c6444").displayName())
        assertEquals("Unbekanntes Flugzeug", entry("aircraft").displayName())
        // Unknown stored types read as aircraft.
        assertEquals("Unbekanntes Flugzeug", entry("balloon", shipName = "Nordlicht").displayName())
        // For vessels, ship name and object name fall back to IMO ahead of MMSI. Aircraft fields
        // such as a callsign never name a vessel.
        assertEquals("9876543", entry("vessel", shipName = " ", objectName = "", imo = "9876543", mmsi = "211").displayName())
        assertEquals("Unbekanntes Schiff", entry("vessel", callsign = "DLH400").displayName())
    }

    @Test
    fun primaryIdentifierUsesRegistrationOrImoFirstAndNeverNames() {
        assertEquals("D-AIXA", entry("aircraft", registration = "D-AIXA", icao24 = "3c6444").primaryIdentifier())
        assertEquals("3c6444", entry("aircraft", registration = " ", icao24 = "3c6444").primaryIdentifier())
        // Callsign and object name are never used as an identifier; without registration or ICAO24
        // a dash is shown.
        assertEquals("-", entry("aircraft", callsign = "DLH400", objectName = "A320").primaryIdentifier())
        assertEquals("211", entry("vessel", imo = "", mmsi = "211").primaryIdentifier())
        assertEquals("-", entry("vessel", shipName = "Nordlicht").primaryIdentifier())
    }

    @Test
    fun formatDistanceSwitchesToKilometresAtOneThousandMetres() {
        assertEquals("999 m", 999.4.formatDistance())
        // 999.6 rounds to 1000 but stays in metres, because the unit is chosen from the value
        // before rounding.
        assertEquals("1.000 m", 999.6.formatDistance())
        // Whole kilometres drop the decimal; otherwise one decimal with a comma is shown.
        assertEquals("1 km", 1_000.0.formatDistance())
        assertEquals("12,3 km", 12_340.0.formatDistance())
    }

    @Test
    fun formatBearingRoundsToSixteenSectorsAndWraps() {
        assertEquals("0° · N", 0.0.formatBearing())
        // Sectors are 22.5° wide, centred on each direction: 11.25 / 22.5 = 0.5 rounds up to
        // sector 1, NNO (O for Ost).
        assertEquals("11° · NNO", 11.25.formatBearing())
        assertEquals("180° · S", 180.0.formatBearing())
        assertEquals("349° · NNW", 348.7.formatBearing())
        // The sector comes from the raw value, not the printed degrees. 348.7 / 22.5 ≈ 15.50 gives
        // 15, NNW, while 348.75 / 22.5 = 15.5 gives 16, which wraps to N. Both print 349°.
        assertEquals("349° · N", 348.75.formatBearing())
        assertEquals("-10° · N", (-10.0).formatBearing())
        // Degrees print unwrapped, but the sector wraps. -30 / 22.5 ≈ -1.33 rounds to -1, which
        // wraps to NNW, and 720 / 22.5 = 32 wraps to N.
        assertEquals("-30° · NNW", (-30.0).formatBearing())
        assertEquals("720° · N", 720.0.formatBearing())
    }
}
