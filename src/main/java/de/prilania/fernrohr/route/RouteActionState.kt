package de.prilania.fernrohr.route

/**
 * toRouteActionState sets request only when enabled and unavailableMessage only when disabled.
 */
data class RouteActionState(
    val enabled: Boolean,
    val label: String = "Route anzeigen",
    val unavailableMessage: String? = null,
    val request: RouteRequest? = null,
)
