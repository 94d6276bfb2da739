/*
 * Declares the Room database with one table built from ScanEntryEntity at schema version 1,
 * exposes its DAO and hands out a single process-wide instance.
 */
package de.prilania.fernrohr.data.scan

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [ScanEntryEntity::class],
    version = 1,
    exportSchema = false,
)
abstract class ScanDatabase : RoomDatabase() {
    abstract fun scanEntryDao(): ScanEntryDao

    companion object {
        @Volatile
        private var instance: ScanDatabase? = null

        fun getInstance(context: Context): ScanDatabase {
            // The volatile field plus the second null check inside synchronized makes concurrent
            // first callers build only one database.
            return instance ?: synchronized(this) {
                // The application context is used so the singleton does not hold on to an
                // activity.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    ScanDatabase::class.java,
                    "fernrohr-scans.db",
                ).build().also { instance = it }
            }
        }
    }
}
