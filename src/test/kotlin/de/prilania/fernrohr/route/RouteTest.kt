/*
 * Covers route preparation and loading from start to finish. RouteRequestResolver turns route
 * candidates into requests, using airports parsed from CSV and an in-memory port list.
 * RouteViewModel then loads those requests through RouteRepository into RouteUiState. resolve
 * blocks on the suspending resolver, while the view model's work runs when the main looper is
 * idled after open. The maritime cases plug in their own MaritimeRouteProvider implementations to
 * control failures, delays and call counts.
 */
package de.prilania.fernrohr.route

import android.os.Looper
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import de.prilania.fernrohr.route.RouteUnavailableReason.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RouteTest {
    /**
     * The CSV mixes good rows with edge cases: a quoted name with doubled quotes and a comma, a
     * row without a latitude, and a row without a name. Only the first three rows survive parsing.
     */
    private val csv = """
        "ident","name","latitude_deg","longitude_deg","municipality","iata_code"
        "EDDF","Frankfurt Airport",50.033333,8.570556,"Frankfurt am Main","FRA"
        "KJFK","JFK Airport",40.639447,-73.779317,"New York","JFK"
        "00A","Total ""RF"" Heliport, Bensalem",40.07,-74.93,"Bensalem",
        "XXXX","No Latitude",,-1,,
        "YYYY",,1,1,,
    """.trimIndent()
    private val fra = GeoPoint(50.033333, 8.570556)
    private val ham = Port("DEHAM", "Hamburg", GeoPoint(53.54, 9.97))
    /**
     * This port's code contains a space and the port carries an alias, which portResolutionRules
     * relies on.
     */
    private val rtm = Port("NL RTM", "Rotterdam", GeoPoint(51.95, 4.14), setOf("Europoort"))
    /**
     * Two ports share the name Newport, so a lookup by that name is ambiguous.
     */
    private val ports = InMemoryPortRepository(listOf(ham, rtm, Port("DEEME", "Emden", GeoPoint(53.36, 7.2)),
        Port("GBNPT", "Newport", GeoPoint(51.55, -2.98)), Port("USNPT", "Newport", GeoPoint(41.49, -71.31))))
    private val airports = OurAirportsAirportCsv.parse(csv)
    private val resolver = RouteRequestResolver(InMemoryAirportRepository(airports), ports)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun resolve(c: RouteCandidate) = runBlocking { resolver.resolve(c) }
    private fun plane(o: AirportReference?, d: AirportReference?, name: String = "DLH400", at: GeoPoint? = null) =
        resolve(RouteCandidate.Aircraft(name, o, d, at))
    private fun ship(o: String?, d: String?) = resolve(RouteCandidate.Vessel("Ever Given", o, d))
    /**
     * reason expects an Unavailable result; any other result fails the test with a cast error.
     */
    private fun reason(r: RoutePreparationResult) = (r as RoutePreparationResult.Unavailable).reason

    @Test
    fun aircraftRouteIsPreparedLoadedAndReusedFromCache() {
        // UnavailableMaritimeRouteProvider is enough here because only an aircraft route is
        // loaded.
        val vm = RouteViewModel(RouteRepository(maritimeRouteProvider = UnavailableMaritimeRouteProvider()))
        val jfk = AirportReference(iataCode = "jfk")
        // The codes are given in lower case and still resolve, and the position passed with the
        // candidate is carried through to the route.
        vm.open((plane(AirportReference(icaoCode = "eddf"), jfk, at = GeoPoint(51.0, 0.0)) as RoutePreparationResult.Ready).request)
        idle()
        val first = (vm.uiState.value as RouteUiState.Ready).route
        assertEquals(RouteEndpoint("Frankfurt am Main", "FRA", fra), first.origin)
        // The path has 128 points from Frankfurt to the JFK coordinates. It rises north of 51.5°
        // latitude although both ends lie further south, and its distance is about 6 189.5 km.
        assertEquals(128, first.path.size)
        assertEquals(fra, first.path.first())
        assertEquals(GeoPoint(40.639447, -73.779317), first.path.last())
        assertTrue(first.path.maxOf { it.latitude } > 51.5)
        assertEquals(6_189.5, first.distanceKm, 1.0)
        assertEquals(GeoPoint(51.0, 0.0), first.currentPosition)

        vm.close()
        // A second request for the same airport pair, with different letter case and a different
        // flight name, reuses the cached path object, which assertSame checks. The name and the
        // position come from the new request; none was given, so currentPosition is null.
        vm.open((plane(AirportReference(icaoCode = "EDDF"), jfk, "UAL9") as RoutePreparationResult.Ready).request)
        idle()
        val second = (vm.uiState.value as RouteUiState.Ready).route
        assertSame(first.path, second.path)
        assertEquals("UAL9", second.objectName)
        assertNull(second.currentPosition)
    }

    @Test
    fun airportCsvAndResolutionRules() {
        assertEquals(3, airports.size)
        assertNull(airports[2].icaoCode)
        assertEquals("Total \"RF\" Heliport, Bensalem", airports[2].name)
        // ICAO is tried before IATA; a reference with its own position needs no lookup
        val ready = plane(AirportReference(icaoCode = "KJFK", iataCode = "FRA"),
            AirportReference(icaoCode = "ZZZZ", municipality = "Sylt", position = GeoPoint(54.9, 8.3)))
        val request = (ready as RoutePreparationResult.Ready).request as RouteRequest.Aircraft
        assertEquals("JFK", request.origin.iataCode)
        // The destination needs no lookup for ZZZZ, and its municipality becomes its name.
        assertEquals("Sylt", request.destination.name)

        // A missing origin is reported before the destination is checked. An unknown code and an
        // empty reference both lead to the not-resolved messages for their end.
        assertEquals(START_UNKNOWN, reason(plane(null, null)))
        assertEquals(DESTINATION_UNKNOWN, reason(plane(AirportReference(iataCode = "FRA"), null)))
        val noOrigin = plane(AirportReference(iataCode = "XXX"), AirportReference(iataCode = "FRA"))
        assertEquals(RoutePreparationResult.Unavailable(AIRPORT_NOT_FOUND,
            "Startflughafen konnte nicht eindeutig aufgelöst werden."), noOrigin)
        assertEquals("Zielflughafen konnte nicht eindeutig aufgelöst werden.",
            (plane(AirportReference(iataCode = "FRA"), AirportReference()) as RoutePreparationResult.Unavailable).message)
    }

    @Test
    fun vesselRouteIsPreparedButMaritimeRoutingIsUnavailable() {
        // Port lookup ignores case: "de-ham" finds Hamburg, and a plain name finds Rotterdam.
        val request = (ship("de-ham", "ROTTERDAM") as RoutePreparationResult.Ready).request as RouteRequest.Vessel
        assertEquals(ham to rtm, request.origin to request.destination)
        // With UnavailableMaritimeRouteProvider, the view model shows an Error with
        // ROUTING_UNAVAILABLE instead of a route.
        val vm = RouteViewModel(RouteRepository(maritimeRouteProvider = UnavailableMaritimeRouteProvider()))
        vm.open(request)
        idle()
        assertEquals(RouteUiState.Error("Maritime Routing ist derzeit nicht konfiguriert.",
            ROUTING_UNAVAILABLE), vm.uiState.value)
    }

    @Test
    fun portResolutionRules() {
        // alias; a five-letter name that is no LOCODE falls through to names
        assertTrue(ship("Europoort", "Emden") is RoutePreparationResult.Ready)
        // Newport matches two ports, so resolution refuses to choose, and the message names which
        // end failed.
        assertEquals(RoutePreparationResult.Unavailable(PORT_AMBIGUOUS,
            "Starthafen konnte nicht eindeutig bestimmt werden."), ship("newport", "Hamburg"))
        assertEquals("Zielhafen konnte nicht eindeutig bestimmt werden.",
            (ship("Hamburg", "Newport") as RoutePreparationResult.Unavailable).message)
        // An unknown code gives PORT_NOT_FOUND, while a blank or null name counts as unknown
        // rather than not found.
        assertEquals(PORT_NOT_FOUND, reason(ship("Hamburg", "XXYYY")))
        assertEquals(START_UNKNOWN, reason(ship(" ", "Hamburg")))
        assertEquals(DESTINATION_UNKNOWN, reason(ship("Hamburg", null)))
    }

    @Test
    fun viewModelDropsRequestsWhileLoadingCancelsOnCloseAndRepositoryCachesOnlySuccess() {
        // The provider fails on its first call and, from the second call on, waits for gate, so
        // the test can hold a load in progress.
        val gate = CompletableDeferred<Unit>()
        val results = ArrayDeque(listOf(Result.failure(RuntimeException()),
            Result.success(MaritimeRoute(listOf(ham.position, rtm.position), 42.0))))
        var calls = 0
        val provider = object : MaritimeRouteProvider {
            override suspend fun calculate(origin: Port, destination: Port): Result<MaritimeRoute> {
                if (++calls > 1) gate.await()
                return results.removeFirst()
            }
        }
        val vm = RouteViewModel(RouteRepository(maritimeRouteProvider = provider))
        fun open(name: String) = vm.open(RouteRequest.Vessel(name, ham, rtm))
        // The failure is not cached, so the next open calls the provider again.
        open("A"); idle()
        assertEquals(RouteUiState.Error("Route konnte nicht geladen werden.",
            ROUTE_CALCULATION_FAILED), vm.uiState.value)
        open("B"); idle()
        // Opening C while B is still loading is dropped, so once the gate opens the route shown is
        // B's.
        assertEquals(RouteUiState.Loading, vm.uiState.value)
        open("C")
        gate.complete(Unit); idle()
        val loaded = (vm.uiState.value as RouteUiState.Ready).route
        assertEquals("B" to RouteKind.CALCULATED_MARITIME, loaded.objectName to loaded.kind)
        // D is served from the cache, so the provider is called only twice in total.
        open("D"); idle()
        assertEquals("D", (vm.uiState.value as RouteUiState.Ready).route.objectName)
        assertEquals(2, calls)

        // This provider waits for late, so the route is still loading when close runs. Completing
        // it afterwards leaves the state Hidden: the result of a load cancelled by close never
        // reaches the UI.
        val late = CompletableDeferred<Result<MaritimeRoute>>()
        val closing = RouteViewModel(RouteRepository(maritimeRouteProvider = object : MaritimeRouteProvider {
            override suspend fun calculate(origin: Port, destination: Port) = late.await()
        }))
        closing.open(RouteRequest.Vessel("E", ham, rtm)); idle()
        closing.close()
        late.complete(Result.success(MaritimeRoute(listOf(ham.position, rtm.position), 42.0))); idle()
        assertEquals(RouteUiState.Hidden, closing.uiState.value)
    }
}
