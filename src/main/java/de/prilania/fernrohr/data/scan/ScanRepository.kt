/*
 * Stores scan records through the DAO and rejects repeats. Each record is looked up by its session
 * and observation key, and the duplicate policy decides whether the existing row counts as a
 * repeat; otherwise the record is inserted. entries streams every stored row from the DAO.
 */
package de.prilania.fernrohr.data.scan

import kotlinx.coroutines.flow.Flow

class ScanRepository(
    private val dao: ScanEntryDao,
    private val duplicatePolicy: ScanDuplicatePolicy = ScanDuplicatePolicy(),
) {
    val entries: Flow<List<ScanEntryEntity>> = dao.observeAll()

    sealed interface RecordResult {
        data class Inserted(val id: Long) : RecordResult
        data class Duplicate(val existingId: Long) : RecordResult
    }

    suspend fun recordSuccessfulScan(record: ScanRecord): RecordResult {
        val key = record.observationKey()
        val existing = dao.findObservation(record.sessionId, key)
        if (duplicatePolicy.isDuplicate(existing, record)) {
            // checkNotNull throws IllegalStateException if the policy calls a missing row a
            // duplicate.
            return RecordResult.Duplicate(checkNotNull(existing).id)
        }
        val insertedId = dao.insert(record.toEntity())
        // Only a positive id counts as Inserted; anything else goes to the second lookup below.
        if (insertedId > 0) return RecordResult.Inserted(insertedId)
        // Insert was ignored, so look up the row that already holds this observation.
        val duplicate = dao.findObservation(record.sessionId, key)
        return RecordResult.Duplicate(duplicate?.id ?: 0L)
    }

    suspend fun getById(id: Long): ScanEntryEntity? = dao.getById(id)

    suspend fun delete(id: Long): Boolean = dao.deleteById(id) > 0

    suspend fun clear(): Int = dao.deleteAll()
}
