/*
 * Lists three kinds of drawn route, each carrying a German display label.
 */
package de.prilania.fernrohr.route

/** Art der dargestellten Streckendarstellung. */
enum class RouteKind(val label: String) {
    GREAT_CIRCLE("Großkreisroute"),
    CALCULATED_MARITIME("Berechnete Seeroute"),
    ACTUAL_AIS_TRACK("Tatsächlich gefahrene Route")
}
