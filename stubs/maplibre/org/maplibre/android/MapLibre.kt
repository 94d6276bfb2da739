// Stand-in for MapLibre Native (org.maplibre.android), a map renderer that is not rebuilt here:
// only the members that Fernrohr's maps call, so that the app's code runs and its map views show.
package org.maplibre.android

import android.content.Context

class MapLibre private constructor(val context: Context) {
    companion object {
        @Volatile
        private var instance: MapLibre? = null

        @JvmStatic
        fun getInstance(context: Context): MapLibre =
            instance ?: synchronized(this) { instance ?: MapLibre(context).also { instance = it } }
    }
}
