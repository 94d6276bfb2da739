/*
 * Builds route display data for aircraft and vessel requests, caching one computed route per
 * origin–destination pair. Aircraft routes are computed locally as a great-circle path plus
 * distance. Vessel routes come from the suspending maritime provider, and its failures are passed
 * through as a failed Result. Cached entries are stored with currentPosition cleared. On a cache
 * hit, the entry is copied with the request's objectName and currentPosition, so one stored path
 * serves every object flying or sailing the same pair.
 */
package de.prilania.fernrohr.route

class RouteRepository(
    private val aircraftRouteCalculator: AircraftRouteCalculator = AircraftRouteCalculator(),
    private val maritimeRouteProvider: MaritimeRouteProvider,
    private val aircraftCache: RouteCache<String, RouteDisplayData> = RouteCache(),
    private val maritimeCache: RouteCache<String, RouteDisplayData> = RouteCache()
) {
    /**
     * The aircraft computation is wrapped in runCatching so any exception from the calculator
     * becomes a failed Result, matching the vessel branch, which already returns a Result.
     */
    suspend fun load(request: RouteRequest): Result<RouteDisplayData> =
        when (request) {
            is RouteRequest.Aircraft -> runCatching { aircraftRoute(request) }
            is RouteRequest.Vessel -> vesselRoute(request)
        }

    private fun aircraftRoute(request: RouteRequest.Aircraft): RouteDisplayData {
        // The key joins both stableKeys with "->", so direction matters: A->B and B->A are cached
        // as separate entries.
        val cacheKey = "${request.origin.stableKey}->${request.destination.stableKey}"
        aircraftCache.get(cacheKey)?.let {
            // The cached copy carries no position, so this request's name and position are laid
            // back over it.
            return it.copy(
                objectName = request.objectName,
                currentPosition = request.currentPosition
            )
        }

        val distanceKm = aircraftRouteCalculator.distanceKm(
            request.origin.position,
            request.destination.position
        )
        val data = RouteDisplayData(
            objectName = request.objectName,
            objectType = RouteObjectType.AIRCRAFT,
            origin = request.origin.toRouteEndpoint(),
            destination = request.destination.toRouteEndpoint(),
            path = aircraftRouteCalculator.greatCirclePoints(
                request.origin.position,
                request.destination.position
            ),
            distanceKm = distanceKm,
            kind = RouteKind.GREAT_CIRCLE,
            currentPosition = request.currentPosition
        )
        // The position is stripped before storing so a later request for another object on this
        // pair cannot inherit it, while the returned value keeps it.
        aircraftCache.put(cacheKey, data.copy(currentPosition = null))
        return data
    }

    private suspend fun vesselRoute(request: RouteRequest.Vessel): Result<RouteDisplayData> {
        val cacheKey = "${request.origin.stableKey}->${request.destination.stableKey}"
        maritimeCache.get(cacheKey)?.let {
            return Result.success(
                it.copy(
                    objectName = request.objectName,
                    currentPosition = request.currentPosition
                )
            )
        }

        // A failed provider Result passes through unchanged and nothing is cached, so the next
        // request for this pair calls the provider again.
        return maritimeRouteProvider.calculate(request.origin, request.destination)
            .map { route ->
                RouteDisplayData(
                    objectName = request.objectName,
                    objectType = RouteObjectType.VESSEL,
                    origin = request.origin.toRouteEndpoint(),
                    destination = request.destination.toRouteEndpoint(),
                    path = route.points,
                    distanceKm = route.distanceKm,
                    kind = RouteKind.CALCULATED_MARITIME,
                    currentPosition = request.currentPosition
                )
            }
            .also { result ->
                result.onSuccess { route ->
                    maritimeCache.put(cacheKey, route.copy(currentPosition = null))
                }
            }
    }

    /**
     * The endpoint name prefers the municipality and falls back to the airport name when
     * municipality is null.
     */
    private fun Airport.toRouteEndpoint(): RouteEndpoint =
        RouteEndpoint(
            name = municipality ?: name,
            code = displayCode,
            position = position
        )

    /**
     * The locode is normalized so the displayed code is consistent regardless of how the port
     * stored it.
     */
    private fun Port.toRouteEndpoint(): RouteEndpoint =
        RouteEndpoint(
            name = name,
            code = locode.normalizedLocode(),
            position = position
        )
}
