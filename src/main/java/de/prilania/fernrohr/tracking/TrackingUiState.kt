/*
 * Bundles device orientation, camera telemetry, aircraft, candidates, an optional locked candidate
 * and ADS-B status into one data value.
 */
package de.prilania.fernrohr.tracking

/**
 * Every property has a default, so TrackingUiState() gives a state with nothing locked and ADS-B
 * NOT_REQUESTED.
 */
data class TrackingUiState(
    val orientation: DeviceOrientation = DeviceOrientation(),
    val camera: CameraTelemetry = CameraTelemetry(),
    val aircraft: List<AircraftLiveData> = emptyList(),
    val candidates: List<TrackingCandidate> = emptyList(),
    val locked: TrackingCandidate? = null,
    val adsb: AdsbStatus = AdsbStatus(),
    val adsbProviderState: AdsbProviderState = AdsbProviderState.NOT_REQUESTED,
)
