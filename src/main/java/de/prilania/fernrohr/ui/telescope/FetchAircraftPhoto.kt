/*
 * Requests a photo for a candidate from the enrichment client, keyed by its aircraft's ICAO24
 * address.
 */
package de.prilania.fernrohr.ui.telescope

import de.prilania.fernrohr.tracking.AircraftEnrichment
import de.prilania.fernrohr.tracking.AircraftEnrichmentClient
import de.prilania.fernrohr.tracking.TrackingCandidate

/**
 * The fetched details' registration wins over the aircraft's own; null details send the aircraft
 * registration and a null photo.
 */
internal suspend fun fetchAircraftPhoto(target: TrackingCandidate, aircraftDetails: AircraftEnrichment?) = AircraftEnrichmentClient.fetchPhoto(
    target.aircraft.icao24,
    aircraftDetails?.registration ?: target.aircraft.registration,
    aircraftDetails?.photo,
)
