/*
 * Room data access for scan_entries: inserts, newest-first reads as a Flow or a one-shot list,
 * lookups by id or by session and observation key, and deletes that return the number of affected
 * rows.
 */
package de.prilania.fernrohr.data.scan

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ScanEntryDao {
    /**
     * With ABORT and the unique (sessionId, observationKey) index, inserting the same pair twice
     * throws instead of replacing; on success, the new row id is returned.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(entry: ScanEntryEntity): Long

    /**
     * Re-emits the whole list, newest scan first, whenever scan_entries changes.
     */
    @Query("SELECT * FROM scan_entries ORDER BY scannedAtEpochMillis DESC")
    fun observeAll(): Flow<List<ScanEntryEntity>>

    @Query("SELECT * FROM scan_entries ORDER BY scannedAtEpochMillis DESC")
    suspend fun getAll(): List<ScanEntryEntity>

    @Query("SELECT * FROM scan_entries WHERE id = :id")
    suspend fun getById(id: Long): ScanEntryEntity?

    @Query("SELECT * FROM scan_entries WHERE sessionId = :sessionId AND observationKey = :observationKey LIMIT 1")
    suspend fun findObservation(
        sessionId: String,
        observationKey: String,
    ): ScanEntryEntity?

    @Query("DELETE FROM scan_entries WHERE id = :id")
    suspend fun deleteById(id: Long): Int

    /**
     * Returns the count of deleted rows, which is 0 on an empty table.
     */
    @Query("DELETE FROM scan_entries")
    suspend fun deleteAll(): Int
}
