/*
 * Names why a candidate was dropped; NONE marks one that was kept.
 */
package de.prilania.fernrohr.tracking

enum class CandidateRejection {
    NONE, TOO_FAR, STALE_POSITION, MISSING_ALTITUDE, OUTSIDE_HORIZONTAL_FOV, OUTSIDE_VERTICAL_FOV
}
