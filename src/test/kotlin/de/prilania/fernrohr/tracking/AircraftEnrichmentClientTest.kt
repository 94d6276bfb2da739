/*
 * Tests the parsing helpers of AircraftEnrichmentClient on inline JSON strings, without any
 * network. The fra and jfk fragments feed a shared flightroute object, and fraAirport and
 * jfkAirport are the Airport values the parsers should build from them. The cases cover the
 * details-and-route answer, the route-only lookup with its status rules, callsign normalisation,
 * and the Airport-Data photo answer.
 */
package de.prilania.fernrohr.tracking

import de.prilania.fernrohr.route.Airport
import de.prilania.fernrohr.route.GeoPoint
import de.prilania.fernrohr.tracking.AircraftEnrichmentClient.normalizeCallsign
import de.prilania.fernrohr.tracking.AircraftEnrichmentClient.parseAdsbdb
import de.prilania.fernrohr.tracking.AircraftEnrichmentClient.parseAirportData
import de.prilania.fernrohr.tracking.AircraftEnrichmentClient.parseRouteLookup
import de.prilania.fernrohr.tracking.AircraftRouteLookupStatus.NO_RESULT
import de.prilania.fernrohr.tracking.AircraftRouteLookupStatus.SUCCESS
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AircraftEnrichmentClientTest {
    private val fra = """{"iata_code":"FRA","icao_code":"EDDF","name":"Frankfurt","municipality":"Frankfurt am Main","latitude":50.03,"longitude":8.57}"""
    /**
     * The name is null here, so the expected jfkAirport uses the municipality as its name, and the
     * missing icao_code becomes null.
     */
    private val jfk = """{"iata_code":"JFK","name":null,"municipality":"New York","latitude":40.64,"longitude":-73.78}"""
    /**
     * The value starts with the key and has no enclosing braces, so it can be spliced into a
     * response object.
     */
    private val route = """"flightroute":{"callsign_iata":"LH400","airline":{"name":"Lufthansa"},"origin":$fra,"destination":$jfk}"""
    private val fraAirport = Airport("FRA", "EDDF", "Frankfurt", "Frankfurt am Main", GeoPoint(50.03, 8.57))
    private val jfkAirport = Airport("JFK", null, "New York", "New York", GeoPoint(40.64, -73.78))

    @Test
    fun parsesAdsbdbAircraftAndRoute() {
        // A blank type falls back to icao_type, and the literal string "null" for manufacturer is
        // read as absent. An ADSBdb photo gets a fixed source link and credit.
        val body = """{"response":{"aircraft":{"registration":"D-ABYA","type":" ","icao_type":"B748",
            "manufacturer":"null","url_photo":"p.jpg"},$route}}"""
        assertEquals(AircraftEnrichment("D-ABYA", "B748", null, "Lufthansa", "LH400",
            AircraftPhoto("p.jpg", "https://www.adsbdb.com/", "Airport-Data.com via ADSBdb"), fraAirport, jfkAirport),
            parseAdsbdb(body))
        // A response that is a string or an empty object means no aircraft, so parseAdsbdb returns
        // null.
        assertNull(parseAdsbdb("""{"response":"unknown aircraft"}"""))
        assertNull(parseAdsbdb("""{"response":{}}"""))
    }

    @Test
    fun routeLookupNeedsBothUsableAirportsAndCallsign() {
        // Without an explicit status, the lookup reports httpStatus 200.
        assertEquals(AircraftRouteLookup(SUCCESS, "DLH400", httpStatus = 200, airlineName = "Lufthansa",
            publicFlightNumber = "LH400", origin = fraAirport, destination = jfkAirport),
            parseRouteLookup("""{"response":{$route}}""", "DLH400"))
        // Every unusable answer becomes NO_RESULT that keeps only the callsign and the status: a
        // string response, an empty response, a destination without a latitude, and a destination
        // with coordinates but no name field.
        val noResult = AircraftRouteLookup(NO_RESULT, "DLH400", httpStatus = 203)
        assertEquals(noResult, parseRouteLookup("""{"response":"unknown callsign"}""", "DLH400", 203))
        assertEquals(noResult, parseRouteLookup("""{"response":{}}""", "DLH400", 203))
        val noCoordinates = route.replace("\"latitude\":40.64", "\"latitude\":null")
        assertEquals(noResult, parseRouteLookup("""{"response":{$noCoordinates}}""", "DLH400", 203))
        val noName = route.replace(jfk, """{"latitude":1,"longitude":2}""")
        assertEquals(noResult, parseRouteLookup("""{"response":{$noName}}""", "DLH400", 203))
        // Callsigns are trimmed and upper-cased, and a blank or null callsign gives null.
        assertEquals("DLH4AB", normalizeCallsign(" dlh4ab "))
        assertNull(normalizeCallsign("  "))
        assertNull(normalizeCallsign(null))
    }

    @Test
    fun parsesAirportDataPhotoOnlyForStatus200() {
        // The credit joins the photographer and the source with " · ", or is the source alone when
        // no photographer is given. The link becomes the source URL.
        assertEquals(AircraftPhoto("i.jpg", "https://l", "Jan · Airport-Data.com"),
            parseAirportData("""{"status":200,"data":[{"image":"i.jpg","link":"https://l","photographer":"Jan"}]}"""))
        assertEquals(AircraftPhoto("i.jpg", null, "Airport-Data.com"),
            parseAirportData("""{"status":200,"data":[{"image":"i.jpg"}]}"""))
        // A photo is returned only when the status is 200 and the first data entry has a non-empty
        // image.
        assertNull(parseAirportData("""{"status":404,"data":[{"image":"i.jpg"}]}"""))
        assertNull(parseAirportData("""{"status":200,"data":[]}"""))
        assertNull(parseAirportData("""{"status":200,"data":[{"image":""}]}"""))
    }
}
