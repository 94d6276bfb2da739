/*
 * Stands in for a maritime route provider: every calculate call returns a failed Result holding
 * MaritimeRoutingUnavailableException with the given explanation, and nothing is thrown.
 */
package de.prilania.fernrohr.route

/** Platzhalter-Provider, der jede Routenanfrage mit [MaritimeRoutingUnavailableException] beantwortet. */
class UnavailableMaritimeRouteProvider(
    private val explanation: String = "Maritime Routing ist derzeit nicht konfiguriert."
) : MaritimeRouteProvider {
    override suspend fun calculate(origin: Port, destination: Port): Result<MaritimeRoute> =
        Result.failure(MaritimeRoutingUnavailableException(explanation))
}
