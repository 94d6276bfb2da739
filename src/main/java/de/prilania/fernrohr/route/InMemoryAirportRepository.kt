/*
 * Indexes each airport under both normalized codes in one map, so either code finds it; a later
 * airport sharing a code replaces the earlier one.
 */
package de.prilania.fernrohr.route

class InMemoryAirportRepository(airports: Collection<Airport>) : AirportRepository {
    private val airportsByCode: Map<String, Airport> = buildMap {
        airports.forEach { airport ->
            airport.iataCode.normalizedCode()?.let { put(it, airport) }
            airport.icaoCode.normalizedCode()?.let { put(it, airport) }
        }
    }

    override suspend fun findByCode(code: String?): Airport? = airportsByCode[code.normalizedCode()]
}
