/*
 * Shows a live aircraft telescope: when the prerequisites are met, a camera viewfinder whose
 * heading, tilt and zoom are matched against aircraft positions polled from an ADS-B service,
 * otherwise a gate screen listing what is still missing. Location, orientation and camera
 * telemetry flow into TrackingEngine.evaluate on every recomposition. TargetSelectionController
 * picks a target from the result, and TelescopeSessionController moves the session through its
 * phases. Keyed LaunchedEffects react to phase and target changes: they close the shutter, record
 * the scan, fetch details, photo and route, and log diagnostics. Reset clears the result state
 * before the session starts searching again.
 */
package de.prilania.fernrohr.ui.telescope

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import de.prilania.fernrohr.data.scan.ScanObjectType
import de.prilania.fernrohr.data.scan.ScanRecord
import de.prilania.fernrohr.data.scan.ScanRepository
import de.prilania.fernrohr.location.LocationPermissionLevel
import de.prilania.fernrohr.location.LocationUiState
import de.prilania.fernrohr.prerequisite.AppPrerequisiteState
import de.prilania.fernrohr.route.RouteUiState
import de.prilania.fernrohr.tracking.AdsbStatus
import de.prilania.fernrohr.tracking.AircraftEnrichment
import de.prilania.fernrohr.tracking.AircraftLiveData
import de.prilania.fernrohr.tracking.AircraftRouteLookup
import de.prilania.fernrohr.tracking.CameraTelemetry
import de.prilania.fernrohr.tracking.CandidateRejection
import de.prilania.fernrohr.tracking.DeviceOrientation
import de.prilania.fernrohr.tracking.DiagnosticLogStore
import de.prilania.fernrohr.tracking.OrientationMonitor
import de.prilania.fernrohr.tracking.TargetSelectionController
import de.prilania.fernrohr.tracking.TrackingCandidate
import de.prilania.fernrohr.tracking.TrackingEngine
import de.prilania.fernrohr.tracking.TrackingSelection
import de.prilania.fernrohr.tracking.TrackingSelectionPhase
import de.prilania.fernrohr.tracking.TrackingUiState
import de.prilania.fernrohr.tracking.resolveAdsbProviderState
import de.prilania.fernrohr.ui.route.RouteDialog
import de.prilania.fernrohr.ui.viewfinder.CameraViewfinder
import de.prilania.fernrohr.ui.viewfinder.VolumeZoomController
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

@Composable
fun TelescopeScreen(
    state: AppPrerequisiteState,
    lifecycleOwner: LifecycleOwner,
    scanRepository: ScanRepository,
    volumeZoomController: VolumeZoomController,
    onRequestPermissions: () -> Unit,
    onOpenLocationSettings: () -> Unit
) {
    // The whole branch is swapped by this flag, so the viewfinder and all of its remembered state
    // leave the composition whenever a prerequisite is lost.
    if (state.isFullOperationReady) {
        LiveViewfinderScreen(
            state = state.locationState,
            lifecycleOwner = lifecycleOwner,
            scanRepository = scanRepository,
            volumeZoomController = volumeZoomController
        )
    } else {
        PrerequisiteGateScreen(
            state = state,
            onRequestPermissions = onRequestPermissions,
            onOpenLocationSettings = onOpenLocationSettings
        )
    }
}

@Composable
private fun LiveViewfinderScreen(
    state: LocationUiState,
    lifecycleOwner: LifecycleOwner,
    scanRepository: ScanRepository,
    volumeZoomController: VolumeZoomController
) {
    val context = LocalContext.current
    // Returning before any remember call means nothing is drawn without a location fix. While the
    // fix is missing, the remembered controllers, state and session id below are dropped, so a
    // returning fix starts a fresh session.
    val reading = state.reading ?: return
    val diagnosticStore = remember { DiagnosticLogStore(context) }
    val selectionController = remember { TargetSelectionController() }
    val sessionController = remember { TelescopeSessionController() }
    // One id per screen instance, stored with every scan recorded below so scans from the same
    // visit can be grouped.
    val scanSessionId = remember { UUID.randomUUID().toString() }
    var orientation by remember { mutableStateOf(DeviceOrientation()) }
    var cameraTelemetry by remember { mutableStateOf(CameraTelemetry()) }
    var aircraftLiveData by remember { mutableStateOf<List<AircraftLiveData>>(emptyList()) }
    var adsbStatus by remember { mutableStateOf(AdsbStatus()) }
    var trackingSelection by remember { mutableStateOf(TrackingSelection(TrackingSelectionPhase.SEARCHING)) }
    var telescopeSession by remember { mutableStateOf(TelescopeSessionState()) }
    var showTargetMap by remember { mutableStateOf(false) }
    var resultDetails by remember { mutableStateOf<AircraftEnrichment?>(null) }
    var photoLoading by remember { mutableStateOf(false) }
    var routeLookup by remember { mutableStateOf<AircraftRouteLookup?>(null) }
    var routeLookupLoading by remember { mutableStateOf(false) }
    var routeUiState by remember { mutableStateOf<RouteUiState>(RouteUiState.Hidden) }

    // Keyed on the context: the monitor is created and started once per context. Each reading it
    // delivers replaces orientation, which re-runs the candidate evaluation.
    DisposableEffect(context) {
        val monitor = OrientationMonitor(context) { latest ->
            orientation = latest
        }
        monitor.start()
        // The monitor is handed to OrientationMonitorDisposable, which serves as this effect's
        // disposal result.
        OrientationMonitorDisposable(monitor)
    }

    // Poll ADS-B data every 3 s; restarts only when the position moves by roughly 0.001°
    LaunchedEffect("${(reading.latitude * 1_000).roundToInt()}:${(reading.longitude * 1_000).roundToInt()}") {
        // Example key: latitude 52.52049 gives 52520 and longitude 13.40495 gives 13405, so the
        // key is "52520:13405". A move to 52.5203 still rounds to 52520, so the loop keeps
        // running.
        while (true) {
            // Taken before the fetch, so the status records when the request began, not when it
            // ended.
            val requestStartedAtMillis = System.currentTimeMillis()
            val fetchResult = runCatching {
                withContext(Dispatchers.IO) {
                    fetchAdsb(reading)
                }
            }
            fetchResult
                .onSuccess { result ->
                    aircraftLiveData = result.aircraft
                    // Example: status 404 with the message "Not Found" gives "HTTP 404: Not
                    // Found". A null message leaves only "HTTP 404: ". Any 2xx status clears an
                    // earlier error.
                    adsbStatus = adsbStatus.copy(
                        lastRequestEpochMillis = requestStartedAtMillis,
                        httpStatus = result.httpStatus,
                        providerMessage = result.providerMessage,
                        receivedCount = result.aircraft.size,
                        // An error answer carries no aircraft; its text becomes the status's error.
                        errorMessage = if (result.httpStatus in 200..299) null else "HTTP ${result.httpStatus}: ${result.providerMessage.orEmpty()}"
                    )
                }
                .onFailure { throwable ->
                    // Cancellation (a new location key or leaving the screen) ends the loop and is
                    // no failure of the request.
                    if (throwable is CancellationException) throw throwable
                    // A thrown failure keeps the last aircraft list and received count; only the
                    // timestamp, status and error are replaced.
                    adsbStatus = adsbStatus.copy(
                        lastRequestEpochMillis = requestStartedAtMillis,
                        httpStatus = null,
                        errorMessage = throwable.message ?: throwable::class.java.simpleName
                    )
                }
            // The wait starts after the request finishes, so requests are spaced 3 s plus the
            // fetch time apart.
            delay(3_000)
        }
    }

    // Not remembered: this runs on every recomposition, including each orientation or telemetry
    // change.
    val candidates = TrackingEngine.evaluate(
        aircraft = aircraftLiveData,
        userLatitude = reading.latitude,
        userLongitude = reading.longitude,
        userAltitudeMeters = reading.altitudeMeters,
        orientation = orientation,
        camera = cameraTelemetry
    )

    // Restarts whenever the candidate list changes by equality or the phase changes. Selection
    // only advances while searching, so the target stays frozen once a session has taken it.
    LaunchedEffect(candidates, telescopeSession.phase) {
        if (telescopeSession.phase == TelescopeSessionPhase.SEARCHING) {
            trackingSelection = selectionController.update(candidates)
            // A non-null selection is handed to sessionController.acquire, and the returned state
            // replaces the session.
            trackingSelection.selected?.let { selected ->
                telescopeSession = sessionController.acquire(selected)
            }
        }
    }

    // Keyed only on the phase. If the phase changes during a delay, the coroutine is cancelled and
    // the pending transition never happens. The 450 ms delays match the 450 ms shutter slide in
    // ShutterOverlay.
    LaunchedEffect(telescopeSession.phase) {
        when (telescopeSession.phase) {
            TelescopeSessionPhase.TARGET_ACQUIRED -> {
                delay(450)
                telescopeSession = sessionController.showResult()
            }
            TelescopeSessionPhase.RESETTING -> {
                delay(450)
                // The controller is cleared and the selection set back to searching before
                // finishReset, so the next selection update starts from an empty controller.
                selectionController.reset()
                trackingSelection = TrackingSelection(TrackingSelectionPhase.SEARCHING)
                telescopeSession = sessionController.finishReset()
            }
            else -> Unit
        }
    }

    // 100_000 m is 100 km. A candidate counts as horizontally OK only if its rejection is none of
    // these four reasons. "Decent" means visible with a score of at least MIN_LOCK_SCORE.
    val currentStatus = adsbStatus.copy(
        distanceOkCount = candidates.count { it.distanceMeters <= 100_000 },
        horizontalOkCount = candidates.count { candidate ->
            candidate.rejection != CandidateRejection.TOO_FAR &&
                candidate.rejection != CandidateRejection.STALE_POSITION &&
                candidate.rejection != CandidateRejection.MISSING_ALTITUDE &&
                candidate.rejection != CandidateRejection.OUTSIDE_HORIZONTAL_FOV
        },
        verticalOkCount = candidates.count { it.isVisible },
        lockCandidateCount = candidates.count { it.isVisible && it.score >= TrackingEngine.MIN_LOCK_SCORE }
    )
    // locked is set only while searching with the selected target in sight. During acquisition,
    // result and reset it is null even though trackingSelection still holds the target.
    val trackingState = TrackingUiState(
        orientation = orientation,
        camera = cameraTelemetry,
        aircraft = aircraftLiveData,
        candidates = candidates,
        locked = if (
            telescopeSession.phase == TelescopeSessionPhase.SEARCHING && trackingSelection.selectedInSight
        ) {
            trackingSelection.selected
        } else {
            null
        },
        adsb = currentStatus,
        adsbProviderState = resolveAdsbProviderState(currentStatus, candidates, trackingSelection)
    )

    // Runs once per finished request, successful or failed, because both set a new start
    // timestamp. A null timestamp is skipped. The effect logs the trackingState from the
    // composition in which the timestamp changed.
    LaunchedEffect(trackingState.adsb.lastRequestEpochMillis) {
        if (trackingState.adsb.lastRequestEpochMillis != null) {
            diagnosticStore.append(
                reason = "adsb-update",
                state = trackingState,
                latitude = reading.latitude,
                longitude = reading.longitude
            )
        }
    }

    // Effects below key on the ICAO24 address rather than the whole target, so updated positions
    // of the same aircraft do not restart them.
    val acquired = telescopeSession.target
    // Records at most once per entry into TARGET_ACQUIRED for a given aircraft. The object name
    // falls back from callsign to registration to the raw ICAO24 address, which, unlike
    // displayLabel, is not uppercased.
    LaunchedEffect(telescopeSession.phase, acquired?.aircraft?.icao24) {
        if (telescopeSession.phase == TelescopeSessionPhase.TARGET_ACQUIRED && acquired != null) {
            diagnosticStore.append("result-acquired", trackingState, reading.latitude, reading.longitude)
            scanRepository.recordSuccessfulScan(
                ScanRecord(
                    scannedAtEpochMillis = System.currentTimeMillis(),
                    sessionId = scanSessionId,
                    objectType = ScanObjectType.AIRCRAFT,
                    userLatitude = reading.latitude,
                    userLongitude = reading.longitude,
                    objectName = acquired.aircraft.callsign ?: acquired.aircraft.registration ?: acquired.aircraft.icao24,
                    icao24 = acquired.aircraft.icao24,
                    registration = acquired.aircraft.registration,
                    callsign = acquired.aircraft.callsign,
                    objectLatitude = acquired.aircraft.latitude,
                    objectLongitude = acquired.aircraft.longitude,
                    distanceMeters = acquired.distanceMeters,
                    bearingDegrees = acquired.bearingDegrees,
                    dataSource = "ADSB.lol"
                )
            )
        }
    }

    // Details are fetched first, and the photo lookup then receives them, or null if none were
    // found.
    LaunchedEffect(acquired?.aircraft?.icao24) {
        if (acquired == null) {
            resultDetails = null
            photoLoading = false
        } else {
            val baseDetails = withContext(Dispatchers.IO) {
                fetchAircraftDetails(acquired)
            }
            // With no details, a minimal enrichment holding only the registration is shown, so the
            // result screen has something while the photo loads.
            resultDetails = baseDetails ?: AircraftEnrichment(registration = acquired.aircraft.registration)
            photoLoading = true
            val photo = withContext(Dispatchers.IO) {
                fetchAircraftPhoto(acquired, baseDetails)
            }
            // If onReset cleared resultDetails while the photo was loading, the copy starts from
            // an empty enrichment.
            resultDetails = (resultDetails ?: AircraftEnrichment()).copy(photo = photo)
            photoLoading = false
        }
    }

    // The callsign is part of the key, so a callsign that arrives later for the same aircraft
    // triggers a new route lookup.
    LaunchedEffect(acquired?.aircraft?.icao24, acquired?.aircraft?.callsign) {
        if (acquired == null) {
            routeLookup = null
            routeLookupLoading = false
        } else {
            // Clearing the old lookup first keeps the previous aircraft's route off screen while
            // the new one loads.
            routeLookup = null
            routeLookupLoading = true
            val lookupResult = withContext(Dispatchers.IO) {
                fetchRouteLookup(acquired)
            }
            routeLookup = lookupResult
            routeLookupLoading = false
            // The lookup is logged after the UI state is set, whether the lookup returned a route
            // or null.
            diagnosticStore.appendRouteLookup(
                icao24 = acquired.aircraft.icao24,
                callsign = acquired.aircraft.callsign,
                lookup = lookupResult
            )
        }
    }

    // Rebuilt only when the target or the lookup changes by equality, not on every recomposition.
    val routeData = remember(acquired, routeLookup) {
        createAircraftRoute(acquired, routeLookup)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        // The viewfinder has a fixed 16:9 box, and the shutter is drawn over it in the same Box.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
        ) {
            // onTelemetryChanged feeds cameraTelemetry, which goes back into
            // TrackingEngine.evaluate. Zoom changes therefore alter the candidates.
            CameraViewfinder(
                lifecycleOwner = lifecycleOwner,
                modifier = Modifier.fillMaxSize(),
                lockLabel = trackingSelection.selected
                    ?.takeIf {
                        // The lock label is hidden once the result is shown or a reset runs, and
                        // whenever the selected aircraft is out of sight.
                        telescopeSession.phase != TelescopeSessionPhase.RESULT &&
                            telescopeSession.phase != TelescopeSessionPhase.RESETTING &&
                            trackingSelection.selectedInSight
                    }
                    ?.displayLabel(),
                volumeZoomController = volumeZoomController,
                onTelemetryChanged = { cameraTelemetry = it }
            )
            // Closed during acquisition and result. Once RESETTING starts it slides open over the
            // same 450 ms that the reset waits.
            ShutterOverlay(
                closed = telescopeSession.phase == TelescopeSessionPhase.TARGET_ACQUIRED ||
                    telescopeSession.phase == TelescopeSessionPhase.RESULT
            )
        }
        // weight(1f) gives this column the height left below the 16:9 viewfinder, and it scrolls
        // when the result content is taller.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(Color.Black)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // TARGET_ACQUIRED and RESETTING match neither branch, so during them the panel holds
            // only the trailing spacer.
            if (telescopeSession.phase == TelescopeSessionPhase.SEARCHING) {
                Spacer(Modifier.height(8.dp))
                Text(
                    "Fernrohr ausrichten",
                    color = FernrohrSoftWhite.copy(alpha = 0.62f),
                    style = MaterialTheme.typography.bodyMedium
                )
            } else if (telescopeSession.phase == TelescopeSessionPhase.RESULT && acquired != null) {
                // Shown only in RESULT with a target. The map is built lazily through mapContent
                // and only appears after showTargetMap is toggled on.
                AircraftResultContent(
                    target = acquired,
                    enrichment = resultDetails,
                    photoLoading = photoLoading,
                    routeLookup = routeLookup,
                    routeLookupLoading = routeLookupLoading,
                    route = routeData,
                    showTargetMap = showTargetMap,
                    mapContent = {
                        LiveTargetMap(
                            userLatitude = reading.latitude,
                            userLongitude = reading.longitude,
                            targetLatitude = acquired.aircraft.latitude,
                            targetLongitude = acquired.aircraft.longitude,
                            targetLabel = acquired.displayLabel(),
                            lifecycleOwner = lifecycleOwner
                        )
                    },
                    onToggleMap = { showTargetMap = !showTargetMap },
                    onShowRoute = { routeUiState = RouteUiState.Ready(it) },
                    onReset = {
                        routeUiState = RouteUiState.Hidden
                        showTargetMap = false
                        resultDetails = null
                        photoLoading = false
                        routeLookup = null
                        routeLookupLoading = false
                        telescopeSession = sessionController.beginReset()
                    }
                )
            }
            Spacer(Modifier.height(8.dp))
        }
    }
    // Always composed. Whether it shows anything depends only on routeUiState, which starts
    // Hidden.
    RouteDialog(
        state = routeUiState,
        lifecycleOwner = lifecycleOwner,
        onClose = { routeUiState = RouteUiState.Hidden }
    )
}

@Composable
private fun ShutterOverlay(closed: Boolean) {
    // An offset of minus the full height makes the shutter slide down from above when closing and
    // back up when opening.
    AnimatedVisibility(
        visible = closed,
        enter = slideInVertically(animationSpec = tween(450)) { -it },
        exit = slideOutVertically(animationSpec = tween(450)) { -it }
    ) {
        MechanicalShutter()
    }
}

/**
 * Example: no callsign and no registration for "abc123" gives "ABC123".
 */
private fun TrackingCandidate.displayLabel(): String = aircraft.callsign
    ?: aircraft.registration
    ?: aircraft.icao24.uppercase()

@Composable
private fun PrerequisiteGateScreen(
    state: AppPrerequisiteState,
    onRequestPermissions: () -> Unit,
    onOpenLocationSettings: () -> Unit
) {
    // Only reads state: the buttons hand all changes back to the caller through the callbacks.
    val location = state.locationState
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(horizontal = 20.dp, vertical = 16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Fernrohr · Voraussetzungen", color = FernrohrSoftWhite, style = MaterialTheme.typography.headlineMedium)
        Text(
            "Präziser GPS-Standort und Kamerazugriff sind Pflicht für die Live-Fernrohransicht.",
            color = FernrohrSoftWhite.copy(alpha = 0.78f)
        )
        Text("Standortberechtigung: ${permissionLabel(location)}", color = FernrohrSoftWhite.copy(alpha = 0.72f))
        Text("GPS: ${if (location.gpsEnabled) "Aktiviert" else "Deaktiviert"}", color = FernrohrSoftWhite.copy(alpha = 0.72f))
        Text("Kamera: ${if (state.cameraPermissionGranted) "Erteilt" else "Fehlt"}", color = FernrohrSoftWhite.copy(alpha = 0.72f))
        location.errorMessage?.let {
            Text(it, color = FernrohrSoftWhite.copy(alpha = 0.72f))
        }
        // An approximate location permission also brings up the request button, because only
        // PRECISE counts as granted.
        if (!state.cameraPermissionGranted || location.permissionLevel != LocationPermissionLevel.PRECISE) {
            ResultButton(text = "Pflichtberechtigungen anfordern", onClick = onRequestPermissions)
        }
        // GPS can only be switched on in the system settings, so this gets its own button apart
        // from the permission request.
        if (!location.gpsEnabled) {
            ResultButton(text = "Standorteinstellungen öffnen", onClick = onOpenLocationSettings)
        }
    }
}

/**
 * The when has no else branch, so a new permission level fails to compile until it gets a label.
 */
private fun permissionLabel(state: LocationUiState): String = when (state.permissionLevel) {
    LocationPermissionLevel.NONE -> "Fehlt"
    LocationPermissionLevel.APPROXIMATE -> "Ungefähr"
    LocationPermissionLevel.PRECISE -> "Präzise"
}
