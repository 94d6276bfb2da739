package de.prilania.fernrohr.route

class InMemoryAirportRepository(airports: Collection<Airport>) : AirportRepository {
    private val airportsByCode: Map<String, Airport> = buildMap {
        airports.forEach { airport ->
            normalizedCode(airport.iataCode)?.let { put(it, airport) }
            normalizedCode(airport.icaoCode)?.let { put(it, airport) }
        }
    }

    override suspend fun findByCode(code: String?): Airport? = airportsByCode[normalizedCode(code)]
}
