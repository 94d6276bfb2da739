package de.prilania.fernrohr.ui.telescope

import de.prilania.fernrohr.location.LocationReading
import de.prilania.fernrohr.tracking.AdsbLolClient
import de.prilania.fernrohr.tracking.TrackingEngine

/**
 * Searches around the reading's position with the fixed default aircraft radius.
 */
internal suspend fun fetchAdsb(reading: LocationReading) =
    AdsbLolClient.fetch(reading.latitude, reading.longitude, TrackingEngine.DEFAULT_AIRCRAFT_RADIUS_KM)
