/*
 * Specifies MaritimeRouteResponseParser.parseGeoJson: which GeoJSON shapes it accepts, how it
 * turns them into a list of route points, and how it chooses the distance. The feature helper
 * wraps a geometry, with optional properties, in a Feature object, so each case changes only one
 * part of the input.
 */
package de.prilania.fernrohr.route

import org.json.JSONException
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MaritimeRouteResponseParserTest {
    private fun parse(json: String) = MaritimeRouteResponseParser.parseGeoJson(json)
    private fun feature(geometry: String, props: String? = null) =
        """{"type":"Feature","geometry":$geometry${props?.let { ",\"properties\":$it" } ?: ""}}"""
    private val line = """{"type":"LineString","coordinates":[[10,54],[11,54],[11,55]]}"""

    @Test
    fun parsesFeatureCollectionWithMultiLineStringAndNauticalMiles() {
        val multi = """{"type":"MultiLineString","coordinates":[[[10,54],[11,54]],[[11,54],[11,55]]]}"""
        // The parts of a MultiLineString are joined, and the shared point [11,54] appears only
        // once. GeoJSON lists longitude before latitude, hence GeoPoint(54.0, 10.0) for [10,54]. A
        // length of 100 in NM gives 100 × 1.852 = 185.2 km.
        val route = parse("""{"type":"FeatureCollection","features":[${feature(multi, """{"length":100,"units":"NM"}""")}]}""")
        assertEquals(listOf(GeoPoint(54.0, 10.0), GeoPoint(54.0, 11.0), GeoPoint(55.0, 11.0)), route.points)
        assertEquals(185.2, route.distanceKm, 1e-9)
    }

    @Test
    fun distanceRules() {
        // Without properties, the distance is the sum of the segment distances computed by
        // AircraftRouteCalculator.distanceKm.
        val summed = AircraftRouteCalculator().run {
            distanceKm(GeoPoint(54.0, 10.0), GeoPoint(54.0, 11.0)) + distanceKm(GeoPoint(54.0, 11.0), GeoPoint(55.0, 11.0))
        }
        assertEquals(summed, parse(feature(line)).distanceKm, 1e-9)
        // Distance keys are tried in turn, and a non-numeric or negative value is skipped, so "x"
        // and -1 give way to length_km 7.
        assertEquals(7.0, parse(feature(line, """{"distance_km":"x","distanceKm":-1,"length_km":7}""")).distanceKm, 0.0)
        // A length in meters is divided by 1000, so 1500 becomes 1.5 km, and a length with no
        // units is taken as kilometres.
        assertEquals(1.5, parse(feature(line, """{"length":1500,"units":"meters"}""")).distanceKm, 1e-9)
        assertEquals(12.0, parse(feature(line, """{"length":12}""")).distanceKm, 0.0)
    }

    @Test
    fun rejectsUnusableResponses() {
        val iae = IllegalArgumentException::class.java
        // These inputs throw IllegalArgumentException: a top-level Point, a Feature holding a
        // Point, a line with one point, a MultiLineString with a one-point part, and a longitude
        // of 200, which lies outside −180..180. An empty feature list or a Feature without a
        // geometry fails with JSONException instead.
        assertThrows(iae) { parse("""{"type":"Point","coordinates":[1,2]}""") }
        assertThrows(iae) { parse(feature("""{"type":"Point","coordinates":[1,2]}""")) }
        assertThrows(iae) { parse(feature("""{"type":"LineString","coordinates":[[1,2]]}""")) }
        assertThrows(iae) { parse(feature("""{"type":"MultiLineString","coordinates":[[[1,2],[1,2]],[[1,2]]]}""")) }
        assertThrows(iae) { parse(feature("""{"type":"LineString","coordinates":[[1,2],[200,2]]}""")) }
        assertThrows(JSONException::class.java) { parse("""{"type":"FeatureCollection","features":[]}""") }
        assertThrows(JSONException::class.java) { parse("""{"type":"Feature"}""") }
    }
}
