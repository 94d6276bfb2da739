package de.prilania.fernrohr.ui.telescope

import de.prilania.fernrohr.location.LocationReading
import de.prilania.fernrohr.tracking.AdsbLolClient

/**
 * Searches around the reading's position with a fixed radius of 100.0.
 */
internal suspend fun fetchAdsb(reading: LocationReading) =
    AdsbLolClient.fetch(reading.latitude, reading.longitude, 100.0)
