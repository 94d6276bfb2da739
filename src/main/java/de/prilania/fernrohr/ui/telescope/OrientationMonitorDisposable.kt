/*
 * Ties an orientation monitor to a Compose disposable effect, so leaving the effect stops the
 * monitor.
 */
package de.prilania.fernrohr.ui.telescope

import androidx.compose.runtime.DisposableEffectResult

import de.prilania.fernrohr.tracking.OrientationMonitor

class OrientationMonitorDisposable(
    private val monitor: OrientationMonitor,
) : DisposableEffectResult {
    override fun dispose() {
        monitor.stop()
    }
}
