/*
 * Holds azimuth, pitch and roll in degrees. The defaults give zero angles, flagged as unavailable.
 */
package de.prilania.fernrohr.tracking

data class DeviceOrientation(
    val azimuthDegrees: Double = 0.0,
    val pitchDegrees: Double = 0.0,
    val rollDegrees: Double = 0.0,
    val available: Boolean = false
)
