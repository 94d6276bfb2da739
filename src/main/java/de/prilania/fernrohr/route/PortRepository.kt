package de.prilania.fernrohr.route

/** Resolves a destination given as LOCODE or port name to a port. */
interface PortRepository {
    /**
     * The result tells apart no match, one match and several matches.
     */
    suspend fun resolve(destination: String): PortResolution
}
