/*
 * Describes the object a route is requested for: aircraft carry airport references, while vessels
 * carry free-text ports plus optional IMO and MMSI identifiers.
 */
package de.prilania.fernrohr.route

sealed interface RouteCandidate {
    val objectName: String
    /**
     * Both variants default this to null when no position is given.
     */
    val currentPosition: GeoPoint?

    data class Aircraft(
        override val objectName: String,
        val origin: AirportReference?,
        val destination: AirportReference?,
        override val currentPosition: GeoPoint? = null,
    ) : RouteCandidate

    data class Vessel(
        override val objectName: String,
        val originText: String?,
        val destinationText: String?,
        val imo: String? = null,
        val mmsi: String? = null,
        override val currentPosition: GeoPoint? = null,
    ) : RouteCandidate
}
