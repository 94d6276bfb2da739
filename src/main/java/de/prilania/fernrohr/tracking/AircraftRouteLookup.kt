/*
 * Holds the result of one route lookup for a callsign: its status, the provider and the HTTP
 * status. It also holds optional airline, flight number, airports or an error message, and absent
 * values default to null.
 */
package de.prilania.fernrohr.tracking

import de.prilania.fernrohr.route.Airport

data class AircraftRouteLookup(
    val status: AircraftRouteLookupStatus,
    val normalizedCallsign: String?,
    val provider: String = "ADSBdb",
    val httpStatus: Int? = null,
    val airlineName: String? = null,
    val publicFlightNumber: String? = null,
    val origin: Airport? = null,
    val destination: Airport? = null,
    val errorMessage: String? = null
) {
    /**
     * True only when the status is SUCCESS and both airports are set, so a SUCCESS missing either
     * airport still yields false.
     */
    val hasRoute: Boolean
        get() = status == AircraftRouteLookupStatus.SUCCESS && origin != null && destination != null
}
