/*
 * Looks up extra data about an aircraft over HTTP: registration, type and maker from one JSON
 * service, a route for a callsign from the same service, and a thumbnail photo from a second
 * service when the first gave none. fetch runs the three lookups in order, because the
 * registration found by the aircraft lookup feeds the photo query. Each lookup keeps its results
 * in its own synchronized in-memory map shared across threads. Aircraft and photo results, null
 * included, stay for the life of the process, while route results expire after two hours.
 */
package de.prilania.fernrohr.tracking

import de.prilania.fernrohr.route.Airport
import de.prilania.fernrohr.route.GeoPoint
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Collections
import java.util.Locale
import org.json.JSONObject

internal object AircraftEnrichmentClient {
    // Settings, so that a run can point the client at other servers.
    private val ADSBDB_BASE_URL get() = System.getProperty("fernrohr.adsbdb.url", "https://api.adsbdb.com/v0")
    private val AIRPORT_DATA_THUMB_URL get() = System.getProperty("fernrohr.airportdata.url", "https://airport-data.com/api/ac_thumb.json")
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms, or two hours; only routeCache uses it.
     */
    private const val ROUTE_CACHE_TTL_MILLIS = 2 * 60 * 60 * 1000L

    /**
     * Null values are stored too, so an empty or failed lookup is cached like a hit; readers check
     * containsKey to tell a cached null from a missing key.
     */
    private val aircraftCache = Collections.synchronizedMap(mutableMapOf<String, AircraftEnrichment?>())
    private val photoCache = Collections.synchronizedMap(mutableMapOf<String, AircraftPhoto?>())
    private val routeCache = Collections.synchronizedMap(mutableMapOf<String, CachedRouteLookup>())

    fun fetch(
        icao24: String,
        callsign: String?,
        registration: String?,
    ): AircraftEnrichment? {
        // The aircraft lookup must come before the photo lookup, since its registration and its
        // photo are passed on.
        val aircraft = fetchAircraft(icao24)
        val route = fetchRoute(callsign)
        // The registration from the service wins over the one the caller passed in.
        val enrichedRegistration = aircraft?.registration ?: registration
        val photo = fetchPhoto(icao24, enrichedRegistration, aircraft?.photo)

        // Null is returned only when the aircraft lookup, the photo lookup and the route lookup
        // all came back empty.
        if (aircraft == null && photo == null && !route.hasRoute) return null

        // The route fields from fetchRoute overwrite any route fields parseAdsbdb put on the
        // aircraft, even with null when the route lookup failed.
        val current = aircraft ?: AircraftEnrichment()
        return current.copy(
            registration = enrichedRegistration,
            photo = photo,
            airlineName = route.airlineName,
            publicFlightNumber = route.publicFlightNumber,
            origin = route.origin,
            destination = route.destination,
        )
    }

    fun fetchAircraft(icao24: String): AircraftEnrichment? {
        // Keys are trimmed and lowercased, so " 3C6444 " and "3c6444" share one entry.
        val key = icao24.trim().lowercase(Locale.US)
        // The lock covers only the check. The HTTP call runs outside it, so concurrent callers
        // with the same key may each fetch, and the later write stands.
        synchronized(aircraftCache) {
            if (aircraftCache.containsKey(key)) return aircraftCache[key]
        }
        val result =
            runCatching {
                val encoded = URLEncoder.encode(key, StandardCharsets.UTF_8.name())
                val response = httpGet("$ADSBDB_BASE_URL/aircraft/$encoded")
                // A non-2xx status, a missing body, or any exception caught by getOrNull yields
                // null, and that null stays cached.
                if (response.status !in 200..299 || response.body == null) return@runCatching null
                parseAdsbdb(response.body)
            }.getOrNull()
        aircraftCache[key] = result
        return result
    }

    fun fetchPhoto(
        icao24: String,
        registration: String?,
        adsbdbPhoto: AircraftPhoto?,
    ): AircraftPhoto? {
        // A photo already taken from the aircraft record returns at once and is never put into
        // photoCache.
        if (adsbdbPhoto != null) return adsbdbPhoto

        // With icao24 "ABC123" and no registration, the key is "abc123|". With registration "
        // d-aiab " it is "abc123|D-AIAB".
        val key =
            listOf(
                icao24.trim().lowercase(Locale.US),
                registration.orEmpty().trim().uppercase(Locale.US),
            ).joinToString("|")
        synchronized(photoCache) {
            if (photoCache.containsKey(key)) return photoCache[key]
        }

        val result =
            runCatching {
                fetchAirportDataPhoto(icao24 = icao24, registration = registration)
            }.getOrNull()
        photoCache[key] = result
        return result
    }

    fun fetchRoute(callsign: String?): AircraftRouteLookup {
        val normalized =
            normalizeCallsign(callsign)
                ?: return AircraftRouteLookup(
                    status = AircraftRouteLookupStatus.SKIPPED,
                    normalizedCallsign = null,
                    errorMessage = "Kein Callsign vorhanden.",
                )

        // The time is taken before the request, so the two-hour age counts from the start of the
        // lookup.
        val now = System.currentTimeMillis()
        synchronized(routeCache) {
            val cached = routeCache[normalized]
            // An entry exactly ROUTE_CACHE_TTL_MILLIS old still counts as fresh; anything older is
            // dropped below and fetched again.
            if (cached != null && now - cached.storedAtEpochMillis <= ROUTE_CACHE_TTL_MILLIS) {
                return cached.value
            }
            if (cached != null) {
                routeCache.remove(normalized)
            }
        }

        // Network or JSON exceptions become an ERROR lookup carrying the exception message, or the
        // class name if there is none. Like every other result, it is cached for two hours.
        val result =
            runCatching {
                val encoded = URLEncoder.encode(normalized, StandardCharsets.UTF_8.name())
                val response = httpGet("$ADSBDB_BASE_URL/callsign/$encoded")

                when {
                    // A 404 means NO_RESULT. Any other non-2xx status, or a 2xx reply without a
                    // body, falls through to ERROR.
                    response.status == 404 -> AircraftRouteLookup(
                        status = AircraftRouteLookupStatus.NO_RESULT,
                        normalizedCallsign = normalized,
                        httpStatus = response.status,
                    )
                    response.status in 200..299 && response.body != null ->
                        parseRouteLookup(response.body, normalized, response.status)
                    else -> AircraftRouteLookup(
                        status = AircraftRouteLookupStatus.ERROR,
                        normalizedCallsign = normalized,
                        httpStatus = response.status,
                        errorMessage = "Route-Provider antwortete mit HTTP ${response.status}.",
                    )
                }
            }.getOrElse { error ->
                AircraftRouteLookup(
                    status = AircraftRouteLookupStatus.ERROR,
                    normalizedCallsign = normalized,
                    errorMessage = error.message ?: error.javaClass.simpleName,
                )
            }

        routeCache[normalized] = CachedRouteLookup(now, result)
        return result
    }

    /**
     * " dlh4ab " becomes "DLH4AB"; null, empty or whitespace-only input becomes null, which
     * fetchRoute reports as SKIPPED.
     */
    internal fun normalizeCallsign(callsign: String?): String? =
        callsign?.trim()?.uppercase(Locale.US)?.takeIf { it.isNotBlank() }

    /**
     * JSONObject throws on a body that is not valid JSON. Callers catch this through runCatching.
     */
    internal fun parseAdsbdb(body: String): AircraftEnrichment? {
        val root = JSONObject(body)
        val response = root.optJSONObject("response") ?: return null
        val aircraft = response.optJSONObject("aircraft")
        val route = response.optJSONObject("flightroute")
        if (aircraft == null && route == null) return null

        // The thumbnail URL is preferred; the full photo URL is used only when no thumbnail is
        // given.
        val photoUrl = aircraft?.optStringOrNull("url_photo_thumbnail") ?: aircraft?.optStringOrNull("url_photo")
        val photo =
            photoUrl?.let {
                AircraftPhoto(
                    imageUrl = it,
                    credit = "Airport-Data.com via ADSBdb",
                    sourceUrl = "https://www.adsbdb.com/",
                )
            }

        return AircraftEnrichment(
            registration = aircraft?.optStringOrNull("registration"),
            aircraftType = aircraft?.optStringOrNull("type") ?: aircraft?.optStringOrNull("icao_type"),
            manufacturer = aircraft?.optStringOrNull("manufacturer"),
            airlineName = route?.optJSONObject("airline")?.optStringOrNull("name"),
            publicFlightNumber = route?.optStringOrNull("callsign_iata"),
            photo = photo,
            origin = route?.optJSONObject("origin")?.toAirport(),
            destination = route?.optJSONObject("destination")?.toAirport(),
        )
    }

    internal fun parseRouteLookup(
        body: String,
        normalizedCallsign: String,
        httpStatus: Int = 200,
    ): AircraftRouteLookup {
        val root = JSONObject(body)
        val response = root.optJSONObject("response") ?: return AircraftRouteLookup(
            status = AircraftRouteLookupStatus.NO_RESULT,
            normalizedCallsign = normalizedCallsign,
            httpStatus = httpStatus,
        )
        val route = response.optJSONObject("flightroute") ?: return AircraftRouteLookup(
            status = AircraftRouteLookupStatus.NO_RESULT,
            normalizedCallsign = normalizedCallsign,
            httpStatus = httpStatus,
        )

        val origin = route.optJSONObject("origin")?.toAirport()
        val destination = route.optJSONObject("destination")?.toAirport()
        // SUCCESS needs both airports. toAirport gives null when coordinates are missing or when
        // no name, city or code is present.
        if (origin == null || destination == null) {
            return AircraftRouteLookup(
                status = AircraftRouteLookupStatus.NO_RESULT,
                normalizedCallsign = normalizedCallsign,
                httpStatus = httpStatus,
            )
        }

        return AircraftRouteLookup(
            status = AircraftRouteLookupStatus.SUCCESS,
            normalizedCallsign = normalizedCallsign,
            httpStatus = httpStatus,
            airlineName = route.optJSONObject("airline")?.optStringOrNull("name"),
            publicFlightNumber = route.optStringOrNull("callsign_iata"),
            origin = origin,
            destination = destination,
        )
    }

    internal fun parseAirportData(body: String): AircraftPhoto? {
        val root = JSONObject(body)
        // optInt returns 0 when "status" is missing, so a reply without it counts as no photo.
        if (root.optInt("status") != 200) return null
        val data = root.optJSONArray("data") ?: return null
        // Only the first entry is read, which matches the n=1 query that fetchAirportDataPhoto
        // sends.
        val first = data.optJSONObject(0) ?: return null
        val image = first.optStringOrNull("image") ?: return null
        val photographer = first.optStringOrNull("photographer")
        // A photographer "X" gives the credit "X · Airport-Data.com"; without one, the credit is
        // just the site name.
        val attribution = photographer?.let { "$it · Airport-Data.com" } ?: "Airport-Data.com"
        return AircraftPhoto(
            imageUrl = image,
            credit = attribution,
            sourceUrl = first.optStringOrNull("link"),
        )
    }

    private fun fetchAirportDataPhoto(icao24: String, registration: String?): AircraftPhoto? {
        // The hex is uppercased for this query, while the cache keys use lowercase.
        val hex = icao24.trim().uppercase(Locale.US)
        val encodedHex = URLEncoder.encode(hex, StandardCharsets.UTF_8.name())
        val url = buildString {
            append(AIRPORT_DATA_THUMB_URL)
            append("?m=")
            append(encodedHex)
            append("&n=1")
            // A null or blank registration leaves the r parameter out, so only the hex is sent.
            registration?.trim()?.takeIf { it.isNotBlank() }?.let {
                append("&r=")
                append(URLEncoder.encode(it, StandardCharsets.UTF_8.name()))
            }
        }
        val response = httpGet(url)
        if (response.status !in 200..299 || response.body == null) return null
        return parseAirportData(response.body)
    }

    private fun httpGet(url: String): HttpResponse {
        val connection =
            (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                // Connect and read each time out after 8,000 ms. A timeout throws out of httpGet
                // into the caller's runCatching.
                connectTimeout = 8_000
                readTimeout = 8_000
                setRequestProperty("Accept", "application/json")
                setRequestProperty("User-Agent", "Fernrohr-Android/0.7")
            }

        return try {
            // Reading responseCode sends the request. For non-2xx replies, errorStream may be
            // null, which leaves the body null.
            val status = connection.responseCode
            val stream =
                if (status in 200..299) {
                    connection.inputStream
                } else {
                    connection.errorStream
                }
            val body = stream?.bufferedReader()?.use { it.readText() }
            HttpResponse(status, body)
        } finally {
            // The connection is closed even when reading throws; the exception still travels on to
            // the caller.
            connection.disconnect()
        }
    }

    private fun JSONObject.optStringOrNull(key: String): String? =
        optString(key).trim().takeIf { it.isNotBlank() && it != "null" }

    private fun JSONObject.toAirport(): Airport? {
        val lat = optDoubleOrNull("latitude") ?: return null
        val lon = optDoubleOrNull("longitude") ?: return null
        val iata = optStringOrNull("iata_code")
        val icao = optStringOrNull("icao_code")
        val city = optStringOrNull("municipality")
        // The name falls back through city, IATA code and ICAO code. With none of them present, no
        // Airport is built.
        val name = optStringOrNull("name") ?: city ?: iata ?: icao ?: return null
        return Airport(
            iataCode = iata,
            icaoCode = icao,
            name = name,
            municipality = city,
            position = GeoPoint(lat, lon),
        )
    }

    private fun JSONObject.optDoubleOrNull(key: String): Double? =
        if (has(key) && !isNull(key)) optDouble(key).takeUnless(Double::isNaN) else null

    private data class HttpResponse(
        val status: Int,
        val body: String?,
    )

    /**
     * The store time is kept with the value so fetchRoute can measure its age against
     * ROUTE_CACHE_TTL_MILLIS.
     */
    private data class CachedRouteLookup(
        val storedAtEpochMillis: Long,
        val value: AircraftRouteLookup,
    )
}
