/*
 * Turns a GeoJSON Feature, or the first feature of a FeatureCollection, into a MaritimeRoute. The
 * geometry supplies the points. The distance comes from the properties when a usable value is
 * there, otherwise from summing leg distances along the path. Malformed input throws from org.json
 * or from require.
 */
package de.prilania.fernrohr.route

import org.json.JSONArray
import org.json.JSONObject

object MaritimeRouteResponseParser {
    fun parseGeoJson(body: String): MaritimeRoute {
        var root = JSONObject(body)
        if (root.optString("type") == "FeatureCollection") {
            // Only the first feature is read, and an empty features array makes getJSONObject
            // throw.
            root = root.getJSONArray("features").getJSONObject(0)
        } else {
            require(root.optString("type") == "Feature") {
                "Unsupported maritime route JSON type."
            }
        }

        val geometry = root.getJSONObject("geometry")
        val points = when (geometry.getString("type")) {
            "LineString" -> parseLineString(geometry.getJSONArray("coordinates"))
            "MultiLineString" -> parseMultiLineString(geometry.getJSONArray("coordinates"))
            else -> throw IllegalArgumentException("Maritime route must be LineString or MultiLineString.")
        }
        require(points.size >= 2) { "Maritime route contains too few points." }

        val properties = root.optJSONObject("properties")
        // A usable distance in the properties wins over the computed path length.
        val distanceKm = properties?.readDistanceKm()
            ?: points.pathDistanceKm()
        require(distanceKm.isFinite() && distanceKm >= 0) { "Maritime route distance is invalid." }
        return MaritimeRoute(points, distanceKm)
    }

    private fun JSONObject.readDistanceKm(): Double? {
        // Kilometre keys are tried in this order, and a key holding a non-number or a negative
        // value is skipped.
        for (key in listOf("distance_km", "distanceKm", "length_km")) {
            if (!has(key)) continue
            val value = optDouble(key, Double.NaN)
            if (value.isFinite() && value >= 0) return value
        }
        if (has("length")) {
            val value = optDouble("length", Double.NaN)
            val units = optString("units").lowercase()
            if (value.isFinite() && value >= 0) {
                // For example, length 10 with units nm gives 18.52 km, and missing or unknown
                // units are taken as kilometres.
                return when (units) {
                    "nm", "nmi", "nautical_miles" -> value * 1.852
                    "meters", "m", "meter" -> value / 1000.0
                    else -> value
                }
            }
        }
        return null
    }

    private fun parseLineString(coordinates: JSONArray): List<GeoPoint> =
        List(coordinates.length()) { index -> coordinates.getJSONArray(index).coordinate() }

    private fun parseMultiLineString(coordinates: JSONArray): List<GeoPoint> {
        val points = mutableListOf<GeoPoint>()
        for (lineIndex in 0 until coordinates.length()) {
            val line = coordinates.getJSONArray(lineIndex)
            for (pointIndex in 0 until line.length()) {
                val point = line.getJSONArray(pointIndex).coordinate()
                // Equal consecutive points, such as a line starting where the previous one ended,
                // are kept once.
                if (points.lastOrNull() != point) points += point
            }
        }
        return points
    }

    /**
     * GeoJSON positions list longitude first, so index 1 is latitude.
     */
    private fun JSONArray.coordinate(): GeoPoint =
        GeoPoint(latitude = getDouble(1), longitude = getDouble(0))

    private fun List<GeoPoint>.pathDistanceKm(): Double {
        val calculator = AircraftRouteCalculator(2)
        // Sums the calculator's distance over each adjacent pair of points.
        return zipWithNext { a, b -> calculator.distanceKm(a, b) }.sum()
    }
}
