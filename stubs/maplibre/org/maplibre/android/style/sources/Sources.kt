// Stand-in for MapLibre Native's raster tile source (see org.maplibre.android.MapLibre): it is only
// recorded in the style it is added to; no tiles are fetched.
package org.maplibre.android.style.sources

class TileSet(val tilejson: String, vararg val tiles: String)

class RasterSource(val id: String, val tileSet: TileSet, val tileSize: Int)
