package de.prilania.fernrohr.ui.route

import android.graphics.Color
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.LifecycleOwner
import de.prilania.fernrohr.route.GeoPoint
import de.prilania.fernrohr.route.RouteDisplayData
import de.prilania.fernrohr.route.RouteObjectType
import de.prilania.fernrohr.ui.log.MapViewLifecycle
import de.prilania.fernrohr.ui.log.OPEN_FREE_MAP_STYLE
import org.maplibre.android.MapLibre
import org.maplibre.android.annotations.MarkerOptions
import org.maplibre.android.annotations.PolylineOptions
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.RasterLayer
import org.maplibre.android.style.sources.RasterSource
import org.maplibre.android.style.sources.TileSet

private const val OPEN_SEA_MAP_TILES = "https://tiles.openseamap.org/seamark/{z}/{x}/{y}.png"

/**
 * The route dialog's map: the route's path with its start, end and current position. Vessel
 * routes also get the OpenSeaMap seamark overlay, as the dialog's attribution says.
 */
@Composable
fun RouteMap(route: RouteDisplayData, lifecycleOwner: LifecycleOwner) {
    LifecycleMapView(lifecycleOwner, withSeamarks = route.objectType == RouteObjectType.VESSEL) { map ->
        map.clear()
        map.addPolyline(
            PolylineOptions().addAll(route.path.map { it.toLatLng() }).color(Color.rgb(201, 165, 90)).width(4f),
        )
        map.addMarker(MarkerOptions().position(route.origin.position.toLatLng()).title(route.origin.name))
        map.addMarker(MarkerOptions().position(route.destination.position.toLatLng()).title(route.destination.name))
        route.currentPosition?.let {
            map.addMarker(MarkerOptions().position(it.toLatLng()).title(route.objectName))
        }
        map.fitTo(route.path.map { it.toLatLng() } + listOfNotNull(route.currentPosition?.toLatLng()))
    }
}

/**
 * A MapView that follows [lifecycleOwner] like ScanMap's; [onMap] draws into the styled map once
 * it is ready and again whenever the composable's inputs change.
 */
@Composable
internal fun LifecycleMapView(
    lifecycleOwner: LifecycleOwner,
    withSeamarks: Boolean = false,
    onMap: (MapLibreMap) -> Unit,
) {
    val context = LocalContext.current
    val mapState = remember { mutableStateOf<MapLibreMap?>(null) }
    val mapView = remember(context) {
        MapLibre.getInstance(context.applicationContext)
        MapView(context).apply {
            onCreate(null)
            getMapAsync { map ->
                map.setStyle(Style.Builder().fromUri(OPEN_FREE_MAP_STYLE)) { style ->
                    if (withSeamarks) {
                        style.addSource(RasterSource("openseamap", TileSet("2.2.0", OPEN_SEA_MAP_TILES), 256))
                        style.addLayer(RasterLayer("openseamap-seamarks", "openseamap"))
                    }
                    mapState.value = map
                }
            }
        }
    }

    MapViewLifecycle(mapView, lifecycleOwner)

    val map = mapState.value
    LaunchedEffect(map, onMap) {
        map?.let(onMap)
    }

    AndroidView(factory = { mapView }, modifier = Modifier.fillMaxWidth().height(240.dp))
}

internal fun GeoPoint.toLatLng(): LatLng = LatLng(latitude, longitude)

/** Fits the camera to [points] with the 72 px padding ScanMap uses. */
internal fun MapLibreMap.fitTo(points: List<LatLng>) {
    if (points.size < 2) return
    val bounds = LatLngBounds.Builder().run {
        points.forEach { include(it) }
        build()
    }
    easeCamera(CameraUpdateFactory.newLatLngBounds(bounds, 72))
}
