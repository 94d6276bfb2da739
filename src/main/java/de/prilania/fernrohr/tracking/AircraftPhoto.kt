/*
 * Pairs an aircraft image URL with a required credit and an optional source link.
 */
package de.prilania.fernrohr.tracking

data class AircraftPhoto(
    val imageUrl: String,
    val sourceUrl: String?,
    val credit: String,
)
