// Stand-in for MapLibre Native's map view and map (see org.maplibre.android.MapLibre). MapView is a
// plain view that shows a pale background with the map's lines and markers drawn on it, fitted to
// their extent; MapLibreMap keeps markers, lines, camera and style in lists and fields.
package org.maplibre.android.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import org.maplibre.android.annotations.Marker
import org.maplibre.android.annotations.MarkerOptions
import org.maplibre.android.annotations.Polyline
import org.maplibre.android.annotations.PolylineOptions
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdate
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.style.layers.RasterLayer
import org.maplibre.android.style.sources.RasterSource

class Style private constructor(val uri: String?) {
    val sources = mutableListOf<RasterSource>()
    val layers = mutableListOf<RasterLayer>()

    fun addSource(source: RasterSource) {
        sources += source
    }

    fun addLayer(layer: RasterLayer) {
        layers += layer
    }

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }

    class Builder {
        private var uri: String? = null

        fun fromUri(uri: String): Builder = apply { this.uri = uri }

        internal fun build(): Style = Style(uri)
    }
}

fun interface OnMapReadyCallback {
    fun onMapReady(map: MapLibreMap)
}

class MapLibreMap internal constructor(private val view: MapView) {
    val markers = mutableListOf<Marker>()
    val polylines = mutableListOf<Polyline>()
    var style: Style? = null
        private set
    var cameraPosition: CameraPosition = CameraPosition.Builder().build()
        set(value) {
            field = value
            view.invalidate()
        }
    var lastCameraUpdate: CameraUpdate? = null
        private set
    private var markerClickListener: OnMarkerClickListener? = null
    private var nextMarkerId = 0L

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    /**
     * The callback runs before setStyle returns, where MapLibre calls it only once the style has
     * loaded, on a later turn.
     */
    fun setStyle(builder: Style.Builder, callback: Style.OnStyleLoaded) {
        val loaded = builder.build()
        style = loaded
        callback.onStyleLoaded(loaded)
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener) {
        markerClickListener = listener
    }

    /** What a tap on [marker] does: the listener is told, as the renderer would on a touch. */
    fun performMarkerClick(marker: Marker): Boolean = markerClickListener?.onMarkerClick(marker) == true

    fun addMarker(options: MarkerOptions): Marker =
        Marker(nextMarkerId++, options).also {
            markers += it
            view.invalidate()
        }

    fun addPolyline(options: PolylineOptions): Polyline =
        Polyline(options).also {
            polylines += it
            view.invalidate()
        }

    fun clear() {
        markers.clear()
        polylines.clear()
        view.invalidate()
    }

    /**
     * Only records the update and redraws, so cameraPosition stays as it was, where MapLibre moves
     * the camera to fit the bounds.
     */
    fun easeCamera(update: CameraUpdate) {
        lastCameraUpdate = update
        view.invalidate()
    }
}

class MapView(context: Context) : View(context) {
    private val map = MapLibreMap(this)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        setBackgroundColor(Color.rgb(222, 231, 236))
    }

    /**
     * These lifecycle calls do nothing here, where MapLibre's MapView needs them to start, pause
     * and free its renderer.
     */
    fun onCreate(savedInstanceState: Bundle?) = Unit

    fun onStart() = Unit

    fun onResume() = Unit

    fun onPause() = Unit

    fun onStop() = Unit

    fun onDestroy() = Unit

    /** The map is handed over on a later main-loop turn, as the renderer does once it is ready. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The drawing is fitted to every line and marker point, and the camera, style and eased
        // bounds are ignored, with no tiles, unlike MapLibre.
        val points = map.polylines.flatMap { it.options.points } + map.markers.mapNotNull { it.options.position }
        if (points.isEmpty()) return
        val south = points.minOf { it.latitude }
        val north = points.maxOf { it.latitude }
        val west = points.minOf { it.longitude }
        val east = points.maxOf { it.longitude }
        val margin = 40f
        fun x(point: LatLng) = margin + ((point.longitude - west) / (east - west).coerceAtLeast(1e-9) * (width - 2 * margin)).toFloat()
        fun y(point: LatLng) = margin + ((north - point.latitude) / (north - south).coerceAtLeast(1e-9) * (height - 2 * margin)).toFloat()
        paint.style = Paint.Style.STROKE
        map.polylines.forEach { line ->
            paint.color = line.options.color
            paint.strokeWidth = line.options.width
            line.options.points.zipWithNext { a, b -> canvas.drawLine(x(a), y(a), x(b), y(b), paint) }
        }
        paint.style = Paint.Style.FILL
        map.markers.forEach { marker ->
            val position = marker.options.position ?: return@forEach
            val icon = marker.options.icon?.bitmap
            if (icon != null) {
                canvas.drawBitmap(icon, x(position) - icon.width / 2f, y(position) - icon.height / 2f, paint)
            } else {
                paint.color = Color.rgb(20, 56, 84)
                canvas.drawCircle(x(position), y(position), 12f, paint)
            }
        }
    }
}
