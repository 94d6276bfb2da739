/*
 * Treats a candidate scan as a duplicate only when a stored entry exists with the same sessionId
 * and observationKey.
 */
package de.prilania.fernrohr.data.scan

class ScanDuplicatePolicy {
    fun isDuplicate(
        existing: ScanEntryEntity?,
        candidate: ScanRecord,
    ): Boolean {
        if (existing == null) return false
        return existing.sessionId == candidate.sessionId &&
            existing.observationKey == candidate.observationKey()
    }
}
