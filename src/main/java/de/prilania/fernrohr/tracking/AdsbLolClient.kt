/*
 * Asks an ADS-B point endpoint for the aircraft around a position and turns the JSON reply into
 * AircraftLiveData records. fetch makes one blocking GET and disconnects in finally on every path.
 * A non-2xx reply, or a reply without an ac array, gives an empty list with its status and
 * message. Entries that lack a usable position or hex are skipped.
 */
package de.prilania.fernrohr.tracking

import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

import org.json.JSONObject

object AdsbLolClient {
    /** A setting, so that a run can point the client at another server. */
    private val BASE_URL get() = System.getProperty("fernrohr.adsb.url", "https://api.adsb.lol")

    fun fetch(latitude: Double, longitude: Double, radiusKm: Double): AdsbFetchResult {
        // The radius is clamped to 1..250 nautical miles, so a converted 300 becomes 250.0 and 0.2
        // becomes 1.0.
        val radiusNm = TrackingGeometry.kmToNauticalMiles(radiusKm).coerceIn(1.0, 250.0)
        // Locale.US keeps a dot as the decimal separator in the URL path, so 5.4 becomes 5.40 and
        // not 5,40 under a German locale.
        val radius = String.format(Locale.US, "%.2f", radiusNm)
        val url = URL("$BASE_URL/v2/point/$latitude/$longitude/$radius")
        val connection = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 8_000
            readTimeout = 8_000
            setRequestProperty("Accept", "application/json")
            setRequestProperty("User-Agent", "Fernrohr-Android/0.4")
        }
        try {
            val status = connection.responseCode
            // errorStream can be null on failure, so the safe calls below fall back to an empty
            // text.
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            if (status !in 200..299) {
                // The error body is cut to 200 characters so the message stays short.
                return AdsbFetchResult(emptyList(), status, text.take(200))
            }
            // Malformed JSON throws out of fetch, and the finally block still disconnects.
            val root = JSONObject(text)
            val array = root.optJSONArray("ac") ?: return AdsbFetchResult(emptyList(), status, root.optString("msg"))
            val aircraft = buildList {
                for (i in 0 until array.length()) {
                    val item = array.optJSONObject(i) ?: continue
                    val lat = item.optDoubleOrNull("lat") ?: continue
                    val lon = item.optDoubleOrNull("lon") ?: continue
                    val hex = item.optString("hex").trim().lowercase(Locale.ROOT)
                    if (hex.isBlank()) continue
                    // Geometric altitude is preferred and barometric is the fallback. Feet are
                    // converted below, so 35000 ft gives 10668 m.
                    val altitudeFeet = item.optNumberOrNull("alt_geom") ?: item.optNumberOrNull("alt_baro")
                    add(
                        AircraftLiveData(
                            icao24 = hex,
                            callsign = item.optString("flight").trim().ifBlank { null },
                            registration = item.optString("r").trim().ifBlank { null },
                            latitude = lat,
                            longitude = lon,
                            altitudeMeters = altitudeFeet?.times(0.3048),
                            groundSpeedKnots = item.optNumberOrNull("gs"),
                            trackDegrees = item.optNumberOrNull("track"),
                            verticalRateFeetPerMinute = item.optNumberOrNull("baro_rate"),
                            ageSeconds = item.optNumberOrNull("seen_pos") ?: item.optNumberOrNull("seen")
                        )
                    )
                }
            }
            // A blank msg becomes null here. The early return for a missing ac array keeps an
            // empty string instead.
            return AdsbFetchResult(aircraft, status, root.optString("msg").takeIf { it.isNotBlank() })
        } finally {
            connection.disconnect()
        }
    }

    private fun JSONObject.optDoubleOrNull(key: String): Double? =
        if (!has(key) || isNull(key)) null else optDouble(key).takeIf { !it.isNaN() }

    /**
     * Accepts numbers or numeric strings such as "1200", which gives 1200.0. Any other value, or a
     * missing or null key, gives null.
     */
    private fun JSONObject.optNumberOrNull(key: String): Double? =
        when (val value = if (!has(key) || isNull(key)) null else opt(key)) {
            is Number -> value.toDouble()
            is String -> value.toDoubleOrNull()
            else -> null
        }
}
