/*
 * Holds the show-route action's state and derives it from a preparation result.
 */
package de.prilania.fernrohr.route

data class RouteActionState(
    val enabled: Boolean,
    val label: String = "Route anzeigen",
    val unavailableMessage: String? = null,
    val request: RouteRequest? = null,
)

/**
 * Ready carries its request and keeps the default label; Unavailable carries only its message.
 */
fun RoutePreparationResult.toRouteActionState(): RouteActionState = when (this) {
    is RoutePreparationResult.Ready -> RouteActionState(enabled = true, request = request)
    is RoutePreparationResult.Unavailable -> RouteActionState(enabled = false, unavailableMessage = message)
}
