/*
 * Shows scan log entries as markers on an embedded MapLibre map inside a Compose card, with a
 * details panel for the tapped marker and an attribution row. The map view is built once per
 * context and loads its style asynchronously. Only after the style has loaded is the map stored in
 * state, which starts the effect that rebuilds the markers and moves the camera. A plain map from
 * marker id to entry is filled while the markers are added and read by the click listener, so a
 * tap can select its entry. MapViewLifecycle forwards the host's lifecycle events to the view and
 * destroys it when it leaves composition.
 */
package de.prilania.fernrohr.ui.log

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.view.MotionEvent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import de.prilania.fernrohr.data.scan.ScanEntryEntity
import de.prilania.fernrohr.data.scan.ScanObjectType
import org.maplibre.android.MapLibre
import org.maplibre.android.annotations.IconFactory
import org.maplibre.android.annotations.MarkerOptions
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style

/**
 * Style document URL handed to Style.Builder when the map is set up; internal, so it is visible
 * throughout the module.
 */
internal const val OPEN_FREE_MAP_STYLE = "https://tiles.openfreemap.org/styles/liberty"

@Composable
fun ScanMap(
    entries: List<ScanEntryEntity>,
    lifecycleOwner: LifecycleOwner,
    onOpenDetail: (Long) -> Unit,
    showSelectedDetails: Boolean = true,
) {
    val context = LocalContext.current

    // Written only by the marker click listener; nothing in this function resets it to null.
    val selectedEntity = remember { mutableStateOf<ScanEntryEntity?>(null) }
    // Stays null until the style has loaded; because composition reads it, its change to non-null
    // restarts the marker effect.
    val mapLibreMapState = remember { mutableStateOf<MapLibreMap?>(null) }
    // Not Compose state, so writing it causes no recomposition; an entry with an object position
    // is stored under both of its marker ids.
    val markerEntries = remember { mutableMapOf<Long, ScanEntryEntity>() }

    // Keyed on context, so a new context yields a new MapView; MapLibre.getInstance runs first
    // because the view needs the library initialised.
    val mapView = remember(context) {
        MapLibre.getInstance(context.applicationContext)

        MapView(context).apply {
            // No saved state is passed, so the camera is not restored on recreation;
            // MapViewLifecycle makes all later lifecycle calls.
            onCreate(null)
            // Keep parent scroll containers from intercepting map gestures while a touch is in progress.
            setOnTouchListener { v, event ->
                val disallow = event.actionMasked != MotionEvent.ACTION_UP &&
                    event.actionMasked != MotionEvent.ACTION_CANCEL
                // Down and move events set disallow to true and up or cancel set it back to false,
                // so the parent regains interception once the gesture ends.
                v.parent?.requestDisallowInterceptTouchEvent(disallow)
                // Returning false leaves the event unconsumed, so the map still handles its own
                // gestures.
                false
            }
            getMapAsync { map ->
                map.setStyle(Style.Builder().fromUri(OPEN_FREE_MAP_STYLE)) {
                    map.setOnMarkerClickListener { marker ->
                        selectedEntity.value = markerEntries[marker.id]
                        // Returning false keeps the library's default marker handling after the
                        // selection is recorded.
                        false
                    }
                    // Publishing only inside the style callback means markers are never added to a
                    // map that has no style.
                    mapLibreMapState.value = map
                }
            }
        }
    }

    MapViewLifecycle(mapView, lifecycleOwner)

    val map = mapLibreMapState.value

    // Runs again for each new entries list and once when the map first becomes available.
    LaunchedEffect(entries, map) {
        val activeMap = mapLibreMapState.value ?: return@LaunchedEffect
        // Clearing the annotations and then the id map keeps marker ids from a previous run from
        // resolving to entries.
        activeMap.clear()
        markerEntries.clear()

        val iconFactory = IconFactory.getInstance(context)
        val aircraftIcon = iconFactory.fromBitmap(createMarkerBitmap("A"))
        val vesselIcon = iconFactory.fromBitmap(createMarkerBitmap("S"))
        val targetIcon = iconFactory.fromBitmap(createMarkerBitmap("Z"))

        val includedPoints = mutableListOf<LatLng>()

        // Each entry adds a marker at the user position and, when both object coordinates are
        // present, a second target marker.
        entries.forEach { entry ->
            val userPoint = LatLng(entry.userLatitude, entry.userLongitude)
            includedPoints += userPoint

            val userMarker = activeMap.addMarker(
                MarkerOptions()
                    .position(userPoint)
                    .title(entry.displayName())
                    .snippet("${entry.scannedAtEpochMillis.formatScanTimestamp()} • ${entry.distanceMeters?.formatDistance() ?: "Entfernung unbekannt"}")
                    .icon(
                        when (entry.objectTypeValue()) {
                            ScanObjectType.AIRCRAFT -> aircraftIcon
                            ScanObjectType.VESSEL -> vesselIcon
                        }
                    )
            )
            markerEntries[userMarker.id] = entry

            // Both coordinates are required; if only one is set, no object marker is added and no
            // point is included for it.
            if (entry.objectLatitude != null && entry.objectLongitude != null) {
                val objectPoint = LatLng(entry.objectLatitude, entry.objectLongitude)
                includedPoints += objectPoint
                val objectMarker = activeMap.addMarker(
                    MarkerOptions()
                        .position(objectPoint)
                        .title("${entry.displayName()} · Objektposition")
                        .icon(targetIcon)
                )
                markerEntries[objectMarker.id] = entry
            }
        }

        when {
            // Two or more points are fitted into bounds with 72 px of padding, and the camera
            // eases there. For example, one entry with an object position gives two points and
            // takes this branch.
            includedPoints.size >= 2 -> {
                val bounds = LatLngBounds.Builder().run {
                    includedPoints.forEach { include(it) }
                    build()
                }
                activeMap.easeCamera(CameraUpdateFactory.newLatLngBounds(bounds, 72))
            }
            // With a single point, such as one entry without object coordinates, the camera jumps
            // without animation to zoom 11. With no points, the camera is left untouched.
            includedPoints.size == 1 -> {
                activeMap.cameraPosition = CameraPosition.Builder()
                    .target(includedPoints.single())
                    .zoom(11.0)
                    .build()
            }
        }
    }

    Card(modifier = Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The factory returns the remembered view, so recomposition never creates a second
            // MapView.
            AndroidView(
                factory = { mapView },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(280.dp),
            )

            // Shown only when the flag is set and a marker has been tapped.
            if (showSelectedDetails) selectedEntity.value?.let { entry ->
                Column(
                    modifier = Modifier.padding(horizontal = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(entry.displayName(), fontWeight = FontWeight.Bold)
                    Text(
                        "${entry.scannedAtEpochMillis.formatScanTimestamp()} • ${entry.distanceMeters?.formatDistance() ?: "Entfernung unbekannt"}",
                        style = MaterialTheme.typography.bodySmall,
                    )
                    TextButton(onClick = { onOpenDetail(entry.id) }) {
                        Text("Details öffnen")
                    }
                }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TextButton(
                    onClick = {
                        context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://www.openstreetmap.org/copyright"),
                            )
                        )
                    },
                ) {
                    Text("© OpenStreetMap")
                }
                Text(
                    text = "OpenFreeMap / OpenMapTiles",
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

/**
 * Drives [mapView] through the lifecycle of [lifecycleOwner] while it is composed; the route and
 * target maps use it too.
 */
@Composable
internal fun MapViewLifecycle(mapView: MapView, lifecycleOwner: LifecycleOwner) {
    DisposableEffect(mapView, lifecycleOwner) {
        if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            mapView.onStart()
        }
        if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            mapView.onResume()
        }
        // Only start, resume, pause and stop are forwarded; creation happens in ScanMap and
        // destruction in onDispose.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> mapView.onStart()
                Lifecycle.Event.ON_RESUME -> mapView.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView.onPause()
                Lifecycle.Event.ON_STOP -> mapView.onStop()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The observer is removed first so that no further events reach the view, then the view
        // steps down through pause and stop before onDestroy.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                mapView.onPause()
            }
            if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                mapView.onStop()
            }
            mapView.onDestroy()
        }
    }
}

private fun createMarkerBitmap(label: String): Bitmap {
    // Draws a 72×72 px icon with a filled circle of radius 0.42 × 72 = 30.24 px centred at (36,
    // 36) and the label centred over it.
    val size = 72
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)

    val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(20, 56, 84)
    }
    canvas.drawCircle(size / 2f, size / 2f, size * 0.42f, circlePaint)

    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = 34f
        isFakeBoldText = true
    }
    // ascent is negative and descent is positive, so subtracting their mean centres the glyph box.
    // For example, with ascent −32 and descent 8, the baseline is 36 − (−24)/2 = 48.
    val baseline = size / 2f - (textPaint.ascent() + textPaint.descent()) / 2f
    canvas.drawText(label, size / 2f, baseline, textPaint)
    return bitmap
}
