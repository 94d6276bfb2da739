/*
 * Describes what to route: an aircraft between two airports or a vessel between two ports, each
 * carrying a display name and optional live position.
 */
package de.prilania.fernrohr.route

sealed interface RouteRequest {
    val objectName: String
    /**
     * This is null when no live fix is known, and the repository copies it onto cached routes.
     */
    val currentPosition: GeoPoint?

    data class Aircraft(
        override val objectName: String,
        val origin: Airport,
        val destination: Airport,
        override val currentPosition: GeoPoint? = null
    ) : RouteRequest

    data class Vessel(
        override val objectName: String,
        val origin: Port,
        val destination: Port,
        val imo: String? = null,
        val mmsi: String? = null,
        override val currentPosition: GeoPoint? = null
    ) : RouteRequest
}
