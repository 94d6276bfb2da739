package de.prilania.fernrohr.route

/**
 * Explizites Ergebnis der Routenvorbereitung: bereit oder nicht verfügbar mit Grund.
 */
sealed interface RoutePreparationResult {
    /**
     * Only Ready carries a request; Unavailable carries a reason and message instead.
     */
    data class Ready(val request: RouteRequest) : RoutePreparationResult
    data class Unavailable(
        val reason: RouteUnavailableReason,
        val message: String
    ) : RoutePreparationResult
}
