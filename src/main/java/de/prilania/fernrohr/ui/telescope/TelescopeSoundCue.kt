/*
 * Names the sound cues; the transition mapping in the controller uses only the two shutter cues.
 */
package de.prilania.fernrohr.ui.telescope

enum class TelescopeSoundCue {
    SHUTTER_CLOSE,
    SHUTTER_OPEN,
    COIN_DROP,
    MECHANISM_START,
}
