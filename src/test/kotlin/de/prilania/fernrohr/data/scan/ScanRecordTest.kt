/*
 * Pins down how ScanRecord.observationKey picks one identifier for each object type, prefixes it
 * with the type and normalises it. The record helper fills only the identity fields and leaves the
 * rest at fixed values, so each assertion varies just which identifiers are present.
 */
package de.prilania.fernrohr.data.scan

import org.junit.Assert.*
import org.junit.Test

class ScanRecordTest {
    private fun record(type: ScanObjectType, name: String? = null, icao: String? = null, reg: String? = null,
                       call: String? = null, mmsi: String? = null, imo: String? = null, ship: String? = null) =
        ScanRecord(1, "s", type, 0.0, 0.0, objectName = name, icao24 = icao, registration = reg,
            callsign = call, mmsi = mmsi, imo = imo, shipName = ship)

    @Test
    fun observationKeyNormalisesPrefixesAndNeedsAnIdentifier() {
        val air = ScanObjectType.AIRCRAFT
        val sea = ScanObjectType.VESSEL
        // Aircraft take the ICAO hex over the registration, the registration over the callsign,
        // and the callsign over the object name. The key is trimmed and lower-cased, so " 3C6444 "
        // becomes "aircraft:3c6444".
        assertEquals("aircraft:3c6444", record(air, name = "X", icao = " 3C6444 ", reg = "D-ABCD").observationKey())
        assertEquals("aircraft:d-abcd", record(air, name = "X", reg = "D-ABCD", call = "DLH1").observationKey())
        assertEquals("aircraft:dlh1", record(air, name = "X", call = "DLH1").observationKey())
        // Vessel identifiers on an aircraft are ignored, so an aircraft with only an MMSI and a
        // name falls back to its name.
        assertEquals("aircraft:a320", record(air, name = "A320", mmsi = "211").observationKey())
        // Vessels take the MMSI over the IMO and the IMO over the ship name, and aircraft
        // identifiers on a vessel are ignored.
        assertEquals("vessel:211000000", record(sea, mmsi = "211000000", imo = "9", icao = "1").observationKey())
        assertEquals("vessel:imo9", record(sea, imo = "IMO9", ship = "Ever").observationKey())
        assertEquals("vessel:ever given", record(sea, ship = "Ever Given ").observationKey())

        // When no identifier valid for the record's type is present, observationKey throws. A
        // blank name counts as missing.
        assertThrows(IllegalArgumentException::class.java) { record(air, mmsi = "211", ship = "S").observationKey() }
        assertThrows(IllegalArgumentException::class.java) { record(sea, icao = "3C6444", name = "  ").observationKey() }
    }
}
