/*
 * Turns a route candidate into either a ready route request or an unavailable result carrying a
 * reason and a German message. Aircraft candidates resolve each airport from the reference's own
 * position or through the airport repository. Vessel candidates resolve origin and destination
 * text through the port repository. Checks run in a fixed order, and the first failure ends
 * resolution.
 */
package de.prilania.fernrohr.route

class RouteRequestResolver(
    private val airportRepository: AirportRepository,
    private val portRepository: PortRepository,
) {
    /**
     * The when has no else branch, so adding a new candidate kind requires a branch here.
     */
    suspend fun resolve(candidate: RouteCandidate): RoutePreparationResult {
        return when (candidate) {
            is RouteCandidate.Aircraft -> resolveAircraft(candidate)
            is RouteCandidate.Vessel -> resolveVessel(candidate)
        }
    }

    private suspend fun resolveAircraft(candidate: RouteCandidate.Aircraft): RoutePreparationResult {
        // Both null checks run before any lookup, so an unknown start is reported even when the
        // destination is also missing.
        val originReference = candidate.origin
            ?: return unavailable(RouteUnavailableReason.START_UNKNOWN, "Startflughafen ist unbekannt.")
        val destinationReference = candidate.destination
            ?: return unavailable(RouteUnavailableReason.DESTINATION_UNKNOWN, "Zielflughafen ist unbekannt.")

        // The origin is resolved first; if it fails, the destination is never looked up.
        val origin = resolveAirport(originReference)
            ?: return unavailable(RouteUnavailableReason.AIRPORT_NOT_FOUND, "Startflughafen konnte nicht eindeutig aufgelöst werden.")
        val destination = resolveAirport(destinationReference)
            ?: return unavailable(RouteUnavailableReason.AIRPORT_NOT_FOUND, "Zielflughafen konnte nicht eindeutig aufgelöst werden.")

        return RoutePreparationResult.Ready(
            RouteRequest.Aircraft(
                objectName = candidate.objectName,
                origin = origin,
                destination = destination,
                currentPosition = candidate.currentPosition,
            ),
        )
    }

    private suspend fun resolveAirport(reference: AirportReference): Airport? {
        // A reference with a position is used without any lookup. Its name falls back through
        // municipality, IATA and ICAO to a fixed word, so a reference holding only an ICAO code is
        // named by that code.
        reference.position?.let { position ->
            return Airport(
                iataCode = reference.iataCode,
                icaoCode = reference.icaoCode,
                name = reference.name ?: reference.municipality ?: reference.iataCode ?: reference.icaoCode ?: "Flughafen",
                municipality = reference.municipality,
                position = position,
            )
        }

        // ICAO is tried before IATA, and IATA only when ICAO finds nothing; with both codes null
        // the list is empty and the result is null.
        return listOfNotNull(reference.icaoCode, reference.iataCode)
            .firstNotNullOfOrNull { code -> airportRepository.findByCode(code) }
    }

    private suspend fun resolveVessel(candidate: RouteCandidate.Vessel): RoutePreparationResult {
        // Blank text counts as missing, so an origin of only spaces gives START_UNKNOWN instead of
        // a port lookup.
        val originCode = candidate.originText?.takeIf { it.isNotBlank() }
            ?: return unavailable(RouteUnavailableReason.START_UNKNOWN, "Starthafen ist unbekannt.")
        val destinationCode = candidate.destinationText?.takeIf { it.isNotBlank() }
            ?: return unavailable(RouteUnavailableReason.DESTINATION_UNKNOWN, "Zielhafen ist unbekannt.")

        // Ambiguous and unknown ports map to separate reasons, and the destination is resolved
        // only once the origin is found.
        val origin = when (val resolution = portRepository.resolve(originCode)) {
            is PortResolution.Found -> resolution.port
            is PortResolution.Ambiguous -> return unavailable(RouteUnavailableReason.PORT_AMBIGUOUS, "Starthafen konnte nicht eindeutig bestimmt werden.")
            is PortResolution.NotFound -> return unavailable(RouteUnavailableReason.PORT_NOT_FOUND, "Starthafen konnte nicht bestimmt werden.")
        }

        return when (val resolution = portRepository.resolve(destinationCode)) {
            is PortResolution.Found -> RoutePreparationResult.Ready(
                RouteRequest.Vessel(
                    objectName = candidate.objectName,
                    origin = origin,
                    destination = resolution.port,
                    imo = candidate.imo,
                    mmsi = candidate.mmsi,
                    currentPosition = candidate.currentPosition,
                ),
            )
            is PortResolution.Ambiguous -> unavailable(RouteUnavailableReason.PORT_AMBIGUOUS, "Zielhafen konnte nicht eindeutig bestimmt werden.")
            is PortResolution.NotFound -> unavailable(RouteUnavailableReason.PORT_NOT_FOUND, "Zielhafen konnte nicht bestimmt werden.")
        }
    }

    private fun unavailable(reason: RouteUnavailableReason, message: String): RoutePreparationResult.Unavailable {
        return RoutePreparationResult.Unavailable(reason, message)
    }
}
