/*
 * Lists the states a manual update check can be in; because the interface is sealed, a when over
 * it can cover every case without an else branch.
 */
package de.prilania.fernrohr.ui.info

import de.prilania.fernrohr.update.UpdateAvailability
import de.prilania.fernrohr.update.UpdateInfo

sealed interface ManualUpdateState {
    data object Idle : ManualUpdateState
    data object Checking : ManualUpdateState
    data class Result(
        val latest: UpdateInfo,
        val availability: UpdateAvailability,
    ) : ManualUpdateState

    data class Downloading(
        val latest: UpdateInfo,
        val progress: Int,
    ) : ManualUpdateState

    /**
     * Keeps only a message string, not the exception behind it.
     */
    data class Error(val message: String) : ManualUpdateState

    data object InstallerStarted : ManualUpdateState
}
