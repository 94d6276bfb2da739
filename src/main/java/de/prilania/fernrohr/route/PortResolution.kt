/*
 * Distinguishes a single matched port, no match, and several candidate ports.
 */
package de.prilania.fernrohr.route

sealed interface PortResolution {
    data class Found(val port: Port) : PortResolution
    data object NotFound : PortResolution
    data class Ambiguous(val candidates: List<Port>) : PortResolution
}
