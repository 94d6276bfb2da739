/*
 * Carries the zoom ratio and optional field-of-view angles, and defaults to 1x zoom with no FOV.
 */
package de.prilania.fernrohr.tracking

data class CameraTelemetry(
    val zoomRatio: Float = 1f,
    val horizontalFovDegrees: Double? = null,
    val verticalFovDegrees: Double? = null,
    val fovSource: String = "unavailable"
)
