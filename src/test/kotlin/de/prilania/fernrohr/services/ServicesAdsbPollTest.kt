/*
 * Runs AdsbLolClient.fetch against a local StubServer that the app is pointed at before each test
 * and that is closed after it. One case checks the radius filter and the field mapping of a
 * successful answer; the other checks how a rejected request is reported.
 */
package de.prilania.fernrohr.services

import de.prilania.fernrohr.tracking.AdsbLolClient
import fernrohr.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The ADS-B poll, through AdsbLolClient against the stand-in feed. */
@RunWith(RobolectricTestRunner::class)
class ServicesAdsbPollTest {
    private val server = StubServer()

    /**
     * pointAppHere follows start so the client talks to this server. JUnit makes a new instance
     * for each test, so each test gets a fresh server.
     */
    @Before fun start() = server.start().pointAppHere()

    @After fun stop() = server.close()

    @Test
    fun pollReturnsOnlyAircraftWithinTheRadiusWithTheirData() {
        // From Frankfurt airport, 35 km: 3c6444 is 12 km off, abcdef 29 km, 4ca7b5 39 km, 3c4b26 in Berlin.
        val result = AdsbLolClient.fetch(50.0379, 8.5622, 35.0)

        assertEquals(200, result.httpStatus)
        assertEquals("No error", result.providerMessage)
        val byHex = result.aircraft.associateBy { it.icao24 }
        assertEquals(setOf("3c6444", "abcdef"), byHex.keys)
        val lufthansa = byHex.getValue("3c6444")
        assertEquals("DLH4AB", lufthansa.callsign)
        assertEquals("D-AIBD", lufthansa.registration)
        assertEquals(50.1, lufthansa.latitude, 1e-9)
        // Altitudes arrive in metres: 2743.2 m is 9000 ft × 0.3048, and 6096 m is 20000 ft.
        assertEquals(2743.2, lufthansa.altitudeMeters!!, 1e-6)
        assertEquals(250.0, lufthansa.groundSpeedKnots!!, 1e-9)
        assertEquals(60.0, lufthansa.trackDegrees!!, 1e-9)
        assertEquals(0.5, lufthansa.ageSeconds!!, 1e-9)
        // Only a barometric altitude and no registration.
        assertEquals(6096.0, byHex.getValue("abcdef").altitudeMeters!!, 1e-6)
        assertEquals(null, byHex.getValue("abcdef").registration)
    }

    @Test
    fun rejectedRequestComesBackAsStatusAndProviderMessage() {
        // Latitude 95 lies outside −90..90, so the server answers 400. fetch returns that status
        // and the provider's message, with no aircraft, rather than throwing.
        val result = AdsbLolClient.fetch(95.0, 8.5622, 35.0)

        assertEquals(400, result.httpStatus)
        assertTrue(result.aircraft.isEmpty())
        assertTrue(result.providerMessage!!, result.providerMessage!!.contains("latitude"))
    }
}
