/*
 * Lists the four outcomes that a route lookup can report.
 */
package de.prilania.fernrohr.tracking

enum class AircraftRouteLookupStatus {
    SUCCESS, NO_RESULT, ERROR, SKIPPED
}
