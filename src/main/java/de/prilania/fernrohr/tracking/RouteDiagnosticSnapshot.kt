/*
 * Holds the fields restored from the newest route-lookup line in the diagnostic log.
 */
package de.prilania.fernrohr.tracking

data class RouteDiagnosticSnapshot(
    val callsign: String?,
    val normalizedCallsign: String?,
    val lookupStatus: String,
    val provider: String,
    val departure: String?,
    val destination: String?,
    val httpStatus: Int?
)
