/*
 * Parses airport CSV text into Airport records, finding columns by the names in the header row
 * rather than by fixed positions. Rows without a parseable latitude, longitude or name are
 * dropped. Other missing or empty fields become null.
 */
package de.prilania.fernrohr.route

object OurAirportsAirportCsv {
    fun parse(csv: String): List<Airport> {
        // Blank lines are discarded before the first remaining line is taken as the header.
        val rows = csv.lineSequence().filter { it.isNotBlank() }.map(::parseCsvLine).toList()
        if (rows.isEmpty()) return emptyList()
        val header = rows.first().map { it.trim() }
        val index = header.withIndex().associate { (position, name) -> name to position }

        fun List<String>.value(name: String): String? =
            index[name]?.takeIf { it < size }?.let { getOrNull(it)?.trim()?.takeUnless(String::isEmpty) }

        return rows.drop(1).mapNotNull { row ->
            val latitude = row.value("latitude_deg")?.toDoubleOrNull() ?: return@mapNotNull null
            val longitude = row.value("longitude_deg")?.toDoubleOrNull() ?: return@mapNotNull null
            Airport(
                iataCode = row.value("iata_code"),
                icaoCode = row.value("ident")?.takeIf { it.length == 4 },
                name = row.value("name") ?: return@mapNotNull null,
                municipality = row.value("municipality"),
                position = GeoPoint(latitude, longitude),
            )
        }
    }

    internal fun parseCsvLine(line: String): List<String> {
        val values = mutableListOf<String>()
        val current = StringBuilder()
        var inQuotes = false
        var index = 0
        while (index < line.length) {
            val char = line[index]
            when {
                // Inside quotes a doubled quote stands for one literal quote, and index skips the
                // second one.
                char == '"' && inQuotes && index + 1 < line.length && line[index + 1] == '"' -> {
                    current.append('"')
                    index++
                }
                // Quotes only toggle the state and are not kept, so the line a,"b,c" yields the
                // two values a and b,c.
                char == '"' -> inQuotes = !inQuotes
                char == ',' && !inQuotes -> {
                    values.add(current.toString())
                    current.clear()
                }
                else -> current.append(char)
            }
            index++
        }
        // The last field is added after the loop, so a trailing comma yields an empty final value.
        values.add(current.toString())
        return values
    }
}
