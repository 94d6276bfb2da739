/*
 * Looks up enrichment details for a candidate by its aircraft's ICAO24 address.
 */
package de.prilania.fernrohr.ui.telescope

import de.prilania.fernrohr.tracking.AircraftEnrichmentClient
import de.prilania.fernrohr.tracking.TrackingCandidate

internal suspend fun fetchAircraftDetails(target: TrackingCandidate) = AircraftEnrichmentClient.fetchAircraft(target.aircraft.icao24)
