/*
 * Allows the route only for a Ready preparation; null is refused.
 */
package de.prilania.fernrohr.route

object RouteAvailabilityPolicy {
    fun canShowRoute(preparation: RoutePreparationResult?): Boolean = preparation is RoutePreparationResult.Ready
}
