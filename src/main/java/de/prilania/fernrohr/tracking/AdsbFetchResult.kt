/*
 * Carries one fetch's parsed aircraft together with the HTTP status and provider text.
 */
package de.prilania.fernrohr.tracking

data class AdsbFetchResult(
    val aircraft: List<AircraftLiveData>,
    val httpStatus: Int,
    val providerMessage: String?
)
