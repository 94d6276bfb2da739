/*
 * The reasons a route cannot be shown, covering endpoints, routing, network and calculation.
 */
package de.prilania.fernrohr.route

enum class RouteUnavailableReason {
    START_UNKNOWN,
    DESTINATION_UNKNOWN,
    AIRPORT_NOT_FOUND,
    PORT_NOT_FOUND,
    PORT_AMBIGUOUS,
    ROUTING_UNAVAILABLE,
    NETWORK_UNAVAILABLE,
    ROUTE_CALCULATION_FAILED,
}
