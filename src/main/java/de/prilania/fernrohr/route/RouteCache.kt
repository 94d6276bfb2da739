/*
 * Caches route values up to a fixed count, evicting the least recently used entry; all four
 * methods lock the instance, since even get reorders the map.
 */
package de.prilania.fernrohr.route

class RouteCache<K, V>(
    private val maxEntries: Int = 64,
) {
    init {
        // With maxEntries 0, each put would be evicted at once.
        require(maxEntries > 0) { "Route cache must keep at least one entry." }
    }

    // Access-ordered map that drops the least recently used entry once maxEntries is exceeded.
    private val entries = object : LinkedHashMap<K, V>(maxEntries, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>): Boolean = size > maxEntries
    }

    @Synchronized
    fun get(key: K): V? = entries[key]

    @Synchronized
    fun put(key: K, value: V) {
        entries[key] = value
    }

    @Synchronized
    fun size(): Int = entries.size

    @Synchronized
    fun clear() {
        entries.clear()
    }
}
