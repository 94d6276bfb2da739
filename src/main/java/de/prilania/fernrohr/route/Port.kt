package de.prilania.fernrohr.route

/**
 * Ports without a usable LOCODE at the same position share a stableKey.
 */
data class Port(
    val locode: String? = null,
    val name: String,
    val position: GeoPoint,
    val aliases: Set<String> = emptySet(),
) {
    /** Normalized LOCODE, or "latitude,longitude" when there is no usable LOCODE. */
    val stableKey: String
        get() = locode.normalizedLocode() ?: "${position.latitude},${position.longitude}"
}
