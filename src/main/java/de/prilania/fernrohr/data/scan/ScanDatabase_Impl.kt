/*
 * Implements ScanDatabase for Room: it creates, validates and drops the single scan_entries table,
 * tracks that table for change notifications and supplies the DAO. createOpenDelegate returns a
 * RoomOpenDelegate whose createAllTables builds the table, its three indices and the master table.
 * When Room opens the database, onValidateSchema compares the schema expected from the entity with
 * the one read from the connection. No auto-migrations are declared, and type converters are taken
 * only from the DAO.
 */
package de.prilania.fernrohr.data.scan

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("ktlint:standard:filename", "KDocUnresolvedReference", "KotlinRedundantDiagnosticSuppress")
public class ScanDatabase_Impl : ScanDatabase() {
  /**
   * The DAO is built on the first scanEntryDao call; Kotlin's default lazy is synchronized, so
   * every caller gets the same instance.
   */
  private val _scanEntryDao: Lazy<ScanEntryDao> = lazy {
    ScanEntryDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The version 1 matches the @Database declaration; the first string is the identity hash that
    // createAllTables also writes into room_master_table.
    val _openDelegate = object : RoomOpenDelegate(1, "abc36665be0ae4ffe552e178b8709f0a",
        "727f2aae3327bb21b0eab839e54ff3c3") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Only id, scannedAtEpochMillis, sessionId, observationKey, objectType and the two user
        // coordinates are NOT NULL; every other column may be null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `scan_entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `scannedAtEpochMillis` INTEGER NOT NULL, `sessionId` TEXT NOT NULL, `observationKey` TEXT NOT NULL, `objectType` TEXT NOT NULL, `objectName` TEXT, `icao24` TEXT, `registration` TEXT, `callsign` TEXT, `mmsi` TEXT, `imo` TEXT, `shipName` TEXT, `userLatitude` REAL NOT NULL, `userLongitude` REAL NOT NULL, `objectLatitude` REAL, `objectLongitude` REAL, `distanceMeters` REAL, `bearingDegrees` REAL, `dataSource` TEXT, `photoUrl` TEXT, `photoCredit` TEXT, `photoLicense` TEXT)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_scan_entries_scannedAtEpochMillis` ON `scan_entries` (`scannedAtEpochMillis`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_scan_entries_objectType` ON `scan_entries` (`objectType`)")
        // This unique index on (sessionId, observationKey) is what makes a second insert of the
        // same observation in one session fail under the DAO's ABORT strategy.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_scan_entries_sessionId_observationKey` ON `scan_entries` (`sessionId`, `observationKey`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The row with id 42 holds the identity hash; INSERT OR REPLACE keeps exactly one such
        // row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'abc36665be0ae4ffe552e178b8709f0a')")
      }

      // Only scan_entries is dropped; the master table and the indices are not named here.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `scan_entries`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starting the invalidation tracker on open is what lets Flow queries such as observeAll
      // emit again after writes.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected TableInfo by hand. Each Column takes the name, SQL type, NOT NULL
      // flag, primary-key position (1 only for id, 0 for all others), default value and origin.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsScanEntries: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsScanEntries.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScanEntries.put("scannedAtEpochMillis", TableInfo.Column("scannedAtEpochMillis",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScanEntries.put("sessionId", TableInfo.Column("sessionId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScanEntries.put("observationKey", TableInfo.Column("observationKey", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScanEntries.put("objectType", TableInfo.Column("objectType", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScanEntries.put("objectName", TableInfo.Column("objectName", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScanEntries.put("icao24", TableInfo.Column("icao24", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScanEntries.put("registration", TableInfo.Column("registration", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScanEntries.put("callsign", TableInfo.Column("callsign", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScanEntries.put("mmsi", TableInfo.Column("mmsi", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScanEntries.put("imo", TableInfo.Column("imo", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScanEntries.put("shipName", TableInfo.Column("shipName", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScanEntries.put("userLatitude", TableInfo.Column("userLatitude", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScanEntries.put("userLongitude", TableInfo.Column("userLongitude", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScanEntries.put("objectLatitude", TableInfo.Column("objectLatitude", "REAL", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScanEntries.put("objectLongitude", TableInfo.Column("objectLongitude", "REAL", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScanEntries.put("distanceMeters", TableInfo.Column("distanceMeters", "REAL", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScanEntries.put("bearingDegrees", TableInfo.Column("bearingDegrees", "REAL", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScanEntries.put("dataSource", TableInfo.Column("dataSource", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScanEntries.put("photoUrl", TableInfo.Column("photoUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScanEntries.put("photoCredit", TableInfo.Column("photoCredit", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScanEntries.put("photoLicense", TableInfo.Column("photoLicense", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysScanEntries: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesScanEntries: MutableSet<TableInfo.Index> = mutableSetOf()
        // The index list must match the CREATE INDEX statements above in name, uniqueness, columns
        // and order, or validation fails.
        _indicesScanEntries.add(TableInfo.Index("index_scan_entries_scannedAtEpochMillis", false,
            listOf("scannedAtEpochMillis"), listOf("ASC")))
        _indicesScanEntries.add(TableInfo.Index("index_scan_entries_objectType", false,
            listOf("objectType"), listOf("ASC")))
        _indicesScanEntries.add(TableInfo.Index("index_scan_entries_sessionId_observationKey", true,
            listOf("sessionId", "observationKey"), listOf("ASC", "ASC")))
        val _infoScanEntries: TableInfo = TableInfo("scan_entries", _columnsScanEntries,
            _foreignKeysScanEntries, _indicesScanEntries)
        // Reads the live schema of scan_entries from the open connection so it can be compared
        // field by field with the expected one.
        val _existingScanEntries: TableInfo = read(connection, "scan_entries")
        // Any difference in columns, foreign keys or indices yields an invalid result whose
        // message prints both the expected and the found schema.
        if (!_infoScanEntries.equals(_existingScanEntries)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |scan_entries(de.prilania.fernrohr.data.scan.ScanEntryEntity).
              | Expected:
              |""".trimMargin() + _infoScanEntries + """
              |
              | Found:
              |""".trimMargin() + _existingScanEntries)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * With no shadow tables and no views, change tracking covers scan_entries alone.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "scan_entries")
  }

  /**
   * Deletes every row of scan_entries; the false flag matches the empty foreign-key set declared
   * in validation.
   */
  public override fun clearAllTables() {
    super.performClear(false, "scan_entries")
  }

  /**
   * The only converter requirements come from the DAO implementation, keyed by the DAO interface.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ScanEntryDao::class, ScanEntryDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Both auto-migration hooks return empty collections, so nothing migrates this schema
   * automatically.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs:
      Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the lazily created DAO, so repeated calls yield the same object.
   */
  public override fun scanEntryDao(): ScanEntryDao = _scanEntryDao.value
}
