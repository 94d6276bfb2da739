// Stand-in for MapLibre Native's geometry types (see org.maplibre.android.MapLibre): plain values.
package org.maplibre.android.geometry

/**
 * Accepts any latitude, where MapLibre's LatLng throws for one outside -90 to 90.
 */
data class LatLng(val latitude: Double, val longitude: Double)

data class LatLngBounds(val southWest: LatLng, val northEast: LatLng) {
    class Builder {
        private val points = mutableListOf<LatLng>()

        fun include(point: LatLng): Builder = apply { points += point }

        fun build(): LatLngBounds {
            require(points.size >= 2) { "Cannot create a LatLngBounds from less than two points" }
            return LatLngBounds(
                LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
                LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude }),
            )
        }
    }
}
