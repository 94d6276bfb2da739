/*
 * Resolves a destination string to an in-memory port, first by exact normalized LOCODE through a
 * map built once at construction, then by comparing a normalized form of the input against every
 * port's name and aliases.
 */
package de.prilania.fernrohr.route

import java.text.Normalizer
import java.util.Locale

class InMemoryPortRepository(ports: Collection<Port>) : PortRepository {
    private val ports = ports.toList()
    /**
     * Ports whose LOCODE does not normalize are left out of the map, and for duplicate codes toMap
     * keeps the last port.
     */
    private val byLocode = this.ports
        .mapNotNull { port -> port.locode.normalizedLocode()?.let { it to port } }
        .toMap()

    override suspend fun resolve(destination: String): PortResolution {
        destination.normalizedLocode()?.let { code ->
            byLocode[code]?.let { return PortResolution.Found(it) }
        }

        val needle = normalizePortName(destination)
        if (needle.isBlank()) return PortResolution.NotFound
        val matches = ports.filter { port ->
            normalizePortName(port.name) == needle ||
                port.aliases.any { alias -> normalizePortName(alias) == needle }
        }
        // Several name or alias matches give Ambiguous rather than picking one.
        return when (matches.size) {
            0 -> PortResolution.NotFound
            1 -> PortResolution.Found(matches.single())
            else -> PortResolution.Ambiguous(matches)
        }
    }

    companion object {
        /**
         * Drops combining marks after NFD decomposition, uppercases, spells & as AND and turns
         * runs of other characters into single spaces, so "Saint-Malo" and "saint malo" both
         * become "SAINT MALO".
         */
        internal fun normalizePortName(value: String): String = Normalizer
            .normalize(value, Normalizer.Form.NFD)
            .replace(Regex("\\p{Mn}+"), "")
            .uppercase(Locale.ROOT)
            .replace("&", " AND ")
            .replace(Regex("[^A-Z0-9]+"), " ")
            .trim()
            .replace(Regex("\\s+"), " ")
    }
}
