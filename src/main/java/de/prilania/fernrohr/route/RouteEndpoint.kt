/*
 * Names a route endpoint by its position, with an optional code.
 */
package de.prilania.fernrohr.route

data class RouteEndpoint(
    val name: String,
    val code: String? = null,
    val position: GeoPoint
)
