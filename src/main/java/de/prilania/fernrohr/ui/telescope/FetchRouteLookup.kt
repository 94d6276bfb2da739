/*
 * Looks up a route for a candidate using only its aircraft's callsign.
 */
package de.prilania.fernrohr.ui.telescope

import de.prilania.fernrohr.tracking.AircraftEnrichmentClient
import de.prilania.fernrohr.tracking.TrackingCandidate

internal suspend fun fetchRouteLookup(target: TrackingCandidate) = AircraftEnrichmentClient.fetchRoute(target.aircraft.callsign)
