/*
 * Lists the four session phases, which the controller cycles through in declared order.
 */
package de.prilania.fernrohr.ui.telescope

enum class TelescopeSessionPhase {
    SEARCHING,
    TARGET_ACQUIRED,
    RESULT,
    RESETTING,
}
