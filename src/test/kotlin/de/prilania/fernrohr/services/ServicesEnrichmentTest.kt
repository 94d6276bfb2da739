/*
 * Drives AircraftEnrichmentClient.fetch and fetchRoute against a StubServer that is started and
 * pointed at before each test. The cases cover an aircraft with details, a photo and a route; one
 * whose photo comes from Airport-Data and whose route lookup finds nothing; and an unknown
 * aircraft together with a callsign the route service rejects.
 */
package de.prilania.fernrohr.services

import de.prilania.fernrohr.tracking.AircraftEnrichmentClient
import de.prilania.fernrohr.tracking.AircraftRouteLookupStatus
import fernrohr.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Details, photo and route through AircraftEnrichmentClient against the stand-in ADSBdb and
 * Airport-Data. The client caches per hex and callsign for the whole JVM, so every case uses its
 * own keys.
 */
@RunWith(RobolectricTestRunner::class)
class ServicesEnrichmentTest {
    private val server = StubServer()

    @Before fun start() = server.start().pointAppHere()

    @After fun stop() = server.close()

    @Test
    fun knownAircraftGetsDetailsAdsbdbPhotoAndRoute() {
        // The hex in upper case and the callsign in lower case with a leading space still match
        // the served data, so fetch normalises both before it asks.
        val e = AircraftEnrichmentClient.fetch("3C6444", " dlh4ab", null)!!

        assertEquals("A319-112", e.aircraftType)
        assertEquals("Airbus", e.manufacturer)
        assertEquals("D-AIBD", e.registration)
        assertEquals("${server.baseUrl}/photos/3c6444.png", e.photo!!.imageUrl)
        assertEquals("Airport-Data.com via ADSBdb", e.photo!!.credit)
        assertEquals("Lufthansa", e.airlineName)
        // The public flight number differs from the callsign passed in, because it is read from
        // the route answer.
        assertEquals("LH4AB", e.publicFlightNumber)
        assertEquals("FRA", e.origin!!.iataCode)
        // Airport positions are taken from the route answer.
        assertEquals(50.0333, e.origin!!.position.latitude, 1e-9)
        assertEquals("EDDB", e.destination!!.icaoCode)
        assertEquals("Berlin Brandenburg Airport", e.destination!!.name)
    }

    @Test
    fun aircraftWithoutAdsbdbPhotoGetsAirportDataPhotoAndNoRoute() {
        val e = AircraftEnrichmentClient.fetch("4ca7b5", "RYR12CD", null)!!

        assertEquals("737-8AS", e.aircraftType)
        assertEquals("EI-DCL", e.registration)
        // With no photo in the aircraft details, fetch uses the Airport-Data answer, whose
        // photographer and link end up in credit and sourceUrl.
        assertEquals("${server.baseUrl}/photos/4ca7b5.png", e.photo!!.imageUrl)
        assertEquals("S. Murphy · Airport-Data.com", e.photo!!.credit)
        assertEquals("https://www.airport-data.com/aircraft/EI-DCL.html", e.photo!!.sourceUrl)
        assertNull(e.origin)
        assertNull(e.airlineName)
        // The route answer that fetch got (now cached) was ADSBdb's 404.
        val route = AircraftEnrichmentClient.fetchRoute("RYR12CD")
        // A 404 from the route service maps to NO_RESULT, not to ERROR.
        assertEquals(AircraftRouteLookupStatus.NO_RESULT, route.status)
        assertEquals(404, route.httpStatus)
    }

    @Test
    fun unknownAircraftGivesNothingAndRejectedCallsignAnError() {
        // An aircraft unknown to the server yields null rather than an empty enrichment.
        assertNull(AircraftEnrichmentClient.fetch("abcdef", "ZZZ999", null))

        // Normalisation keeps the hyphen, the server rejects the callsign with 400, and that
        // status maps to ERROR, unlike the 404 case.
        val route = AircraftEnrichmentClient.fetchRoute("DLH-4AB")
        assertEquals(AircraftRouteLookupStatus.ERROR, route.status)
        assertEquals(400, route.httpStatus)
        assertEquals("DLH-4AB", route.normalizedCallsign)
    }
}
