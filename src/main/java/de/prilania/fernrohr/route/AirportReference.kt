/*
 * Carries partial airport details where any field, including the position, may be absent.
 */
package de.prilania.fernrohr.route

data class AirportReference(
    val iataCode: String? = null,
    val icaoCode: String? = null,
    val name: String? = null,
    val municipality: String? = null,
    val position: GeoPoint? = null,
)
