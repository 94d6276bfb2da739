@file:JvmName("TelescopeSessionControllerKt")

package de.prilania.fernrohr.ui.telescope

/**
 * Only two transitions have a cue; resetting from TARGET_ACQUIRED, or no phase change, gives null.
 */
fun soundCueForTransition(
    from: TelescopeSessionPhase,
    to: TelescopeSessionPhase,
): TelescopeSoundCue? = when {
    from == TelescopeSessionPhase.SEARCHING && to == TelescopeSessionPhase.TARGET_ACQUIRED ->
        TelescopeSoundCue.SHUTTER_CLOSE

    from == TelescopeSessionPhase.RESULT && to == TelescopeSessionPhase.RESETTING ->
        TelescopeSoundCue.SHUTTER_OPEN

    else -> null
}
