/*
 * Distinguishes aircraft from vessel routes, each with a German display label.
 */
package de.prilania.fernrohr.route

enum class RouteObjectType(val label: String) {
    AIRCRAFT("Flugzeug"),
    VESSEL("Schiff")
}
