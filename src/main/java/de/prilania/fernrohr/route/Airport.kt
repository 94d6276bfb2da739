/*
 * Holds an airport's codes, name and position. stableKey picks the ICAO code, then the IATA code,
 * then coordinate text, while displayCode prefers IATA.
 */
package de.prilania.fernrohr.route

data class Airport(
    val iataCode: String? = null,
    val icaoCode: String? = null,
    val name: String,
    val municipality: String? = null,
    val position: GeoPoint,
) {
    val stableKey: String
        get() = icaoCode.normalizedCode()
            ?: iataCode.normalizedCode()
            ?: "${position.latitude},${position.longitude}"

    /** Prefers the IATA code over the ICAO code. */
    val displayCode: String?
        get() = iataCode.normalizedCode() ?: icaoCode.normalizedCode()
}
