/*
 * Computes a maritime route between two ports, reporting failure through Result.
 */
package de.prilania.fernrohr.route

interface MaritimeRouteProvider {
    suspend fun calculate(origin: Port, destination: Port): Result<MaritimeRoute>
}
