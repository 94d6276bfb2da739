@file:JvmName("RouteActionStateKt")

package de.prilania.fernrohr.route

/**
 * No else branch, so a new result variant breaks compilation until mapped here.
 */
fun RoutePreparationResult.toRouteActionState(): RouteActionState = when (this) {
    is RoutePreparationResult.Ready -> RouteActionState(enabled = true, request = request)
    is RoutePreparationResult.Unavailable -> RouteActionState(enabled = false, unavailableMessage = message)
}
