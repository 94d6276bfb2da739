/*
 * Holds optional details about one aircraft, including its photo and its origin and destination
 * airports; each field defaults to null, so callers set only what is known.
 */
package de.prilania.fernrohr.tracking

import de.prilania.fernrohr.route.Airport

data class AircraftEnrichment(
    val registration: String? = null,
    val aircraftType: String? = null,
    val manufacturer: String? = null,
    val airlineName: String? = null,
    val publicFlightNumber: String? = null,
    val photo: AircraftPhoto? = null,
    val origin: Airport? = null,
    val destination: Airport? = null,
)
