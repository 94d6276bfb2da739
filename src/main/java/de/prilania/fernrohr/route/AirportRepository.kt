package de.prilania.fernrohr.route

/**
 * A null result means no airport matched the given code.
 */
interface AirportRepository {
    /** Looks up an airport by either its IATA or ICAO identifier. */
    suspend fun findByCode(code: String?): Airport?
}
