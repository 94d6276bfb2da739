package de.prilania.fernrohr.ui.telescope

import android.graphics.Bitmap
import android.util.LruCache

/**
 * Decoded aircraft photos by URL, shared by every result panel; the least recently used bitmaps
 * go first once their bytes pass the limit.
 */
object RemoteImageCache {
    private const val MAX_BYTES = 16 * 1024 * 1024

    private val bitmaps = object : LruCache<String, Bitmap>(MAX_BYTES) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    fun get(url: String): Bitmap? = bitmaps.get(url)

    fun put(url: String, bitmap: Bitmap) {
        bitmaps.put(url, bitmap)
    }
}
