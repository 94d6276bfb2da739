/*
 * Names the outcomes an aircraft lookup can report, from not requested to target selected.
 */
package de.prilania.fernrohr.tracking

enum class AdsbProviderState {
    NOT_REQUESTED,
    PROVIDER_ERROR,
    NO_OBJECTS_IN_RADIUS,
    OBJECTS_LOADED_NO_VISIBLE,
    CANDIDATE_VISIBLE,
    TARGET_SELECTED
}
