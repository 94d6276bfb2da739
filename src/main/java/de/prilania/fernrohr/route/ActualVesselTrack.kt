package de.prilania.fernrohr.route

/**
 * A real ship track assembled from historical AIS positions.
 */
data class ActualVesselTrack(
    val mmsi: String?,
    val imo: String?,
    val points: List<GeoPoint>,
) {
    init {
        // Fewer than two points throws, so every track has at least one segment.
        require(points.size >= 2) { "An actual AIS track needs at least two historical points." }
    }
}
