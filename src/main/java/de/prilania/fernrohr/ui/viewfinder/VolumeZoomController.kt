package de.prilania.fernrohr.ui.viewfinder

/**
 * Forwards zoom steps to the currently bound handler. [zoomIn] and [zoomOut] return false when
 * nothing is bound or the handler does not consume the step.
 */
class VolumeZoomController {
    private var handler: ((Float) -> Boolean)? = null

    val isActive: Boolean get() = handler != null

    /**
     * Replaces any handler already bound. Only one handler receives steps at a time.
     */
    fun bind(handler: (Float) -> Boolean) {
        this.handler = handler
    }

    fun unbind(handler: (Float) -> Boolean) {
        // The identity check stops a late unbind from clearing a newer handler that was bound in
        // its place.
        if (this.handler === handler) this.handler = null
    }

    fun zoomIn(): Boolean = handler?.invoke(ZOOM_STEP) == true

    fun zoomOut(): Boolean = handler?.invoke(-ZOOM_STEP) == true

    private companion object {
        const val ZOOM_STEP = 0.08f
    }
}
