// Stand-in for MapLibre Native's raster layer (see org.maplibre.android.MapLibre): it is only
// recorded in the style it is added to.
package org.maplibre.android.style.layers

class RasterLayer(val id: String, val sourceId: String)
