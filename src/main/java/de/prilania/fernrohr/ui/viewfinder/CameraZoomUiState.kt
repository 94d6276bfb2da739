/*
 * Camera zoom values for the viewfinder; the defaults describe a fixed 1x zoom.
 */
package de.prilania.fernrohr.ui.viewfinder

internal data class CameraZoomUiState(
    val zoomRatio: Float = 1f,
    val linearZoom: Float = 0f,
    val minZoomRatio: Float = 1f,
    val maxZoomRatio: Float = 1f,
) {
    /**
     * A span of 0.01 or less, such as 1.0 to 1.005, counts as fixed zoom.
     */
    val hasVariableZoom: Boolean
        get() = maxZoomRatio - minZoomRatio > 0.01f
}
