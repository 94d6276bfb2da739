/*
 * Stores and reads scan records in the scan_entries SQLite table through Room, turning each
 * ScanEntryEntity into a row of 22 columns and back. Writes go through an insert adapter built
 * once in the constructor, which binds the entity's fields by position into an INSERT OR IGNORE
 * statement. The deletes run plain DELETE statements and report how many rows they removed. Every
 * read prepares a SELECT *, finds each column by name and rebuilds entities field by field,
 * null-checking the optional ones. observeAll wraps that read in a Flow tied to the scan_entries
 * table, while getAll, getById and findObservation run it once inside a suspending call.
 */
package de.prilania.fernrohr.data.scan

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * The suppressed warnings are naming and style checks on this class's code; suppressing them
 * changes nothing at runtime.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName")
public class ScanEntryDao_Impl(
  __db: RoomDatabase,
) : ScanEntryDao {
  /**
   * Database every method runs against. performSuspending and createFlow take it to obtain a
   * connection, so no method here opens or closes connections itself.
   */
  private val __db: RoomDatabase

  /**
   * Holds the INSERT text and the field-to-placeholder binding. It is created once in init and
   * reused by every insert call rather than rebuilt per row.
   */
  private val __insertAdapterOfScanEntryEntity: EntityInsertAdapter<ScanEntryEntity>
  /**
   * Both fields are assigned here because they are declared without initialisers, and init runs
   * before any method can be called. The constructor parameter shadows the field, hence the
   * explicit this. prefix.
   */
  init {
    this.__db = __db
    // The anonymous adapter supplies only the SQL and the bind step. The base class prepares the
    // statement, executes it and reads back the row id.
    this.__insertAdapterOfScanEntryEntity = object : EntityInsertAdapter<ScanEntryEntity>() {
      // OR IGNORE means a row that breaks a uniqueness or primary-key constraint is skipped
      // without an error. nullif(?, 0) turns a bound id of 0 into NULL, leaving the id for the
      // database to assign, while any other id is inserted as given. The 22 column names and 22
      // placeholders must stay in the same order as the bind indices below.
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `scan_entries` (`id`,`scannedAtEpochMillis`,`sessionId`,`observationKey`,`objectType`,`objectName`,`icao24`,`registration`,`callsign`,`mmsi`,`imo`,`shipName`,`userLatitude`,`userLongitude`,`objectLatitude`,`objectLongitude`,`distanceMeters`,`bearingDegrees`,`dataSource`,`photoUrl`,`photoCredit`,`photoLicense`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder indices start at 1 and follow the column list in the query. Non-null fields
      // are bound directly; nullable ones are tested first so that a missing value is stored as
      // SQL NULL.
      protected override fun bind(statement: SQLiteStatement, entity: ScanEntryEntity) {
        // The id is always bound, even when it is 0; the query's nullif, not this code, decides
        // whether it becomes NULL.
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.scannedAtEpochMillis)
        // sessionId, observationKey and objectType are non-null in the entity, so they bind as
        // text with no null branch. The readers below rely on this and read them without an isNull
        // check.
        statement.bindText(3, entity.sessionId)
        statement.bindText(4, entity.observationKey)
        statement.bindText(5, entity.objectType)
        // Copying the property into a local gives a stable value for the null test and lets the
        // else branch pass it as a non-null String. The same pattern repeats for each optional
        // field up to index 22.
        val _tmpObjectName: String? = entity.objectName
        if (_tmpObjectName == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpObjectName)
        }
        val _tmpIcao24: String? = entity.icao24
        if (_tmpIcao24 == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpIcao24)
        }
        val _tmpRegistration: String? = entity.registration
        if (_tmpRegistration == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpRegistration)
        }
        val _tmpCallsign: String? = entity.callsign
        if (_tmpCallsign == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpCallsign)
        }
        val _tmpMmsi: String? = entity.mmsi
        if (_tmpMmsi == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpMmsi)
        }
        val _tmpImo: String? = entity.imo
        if (_tmpImo == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpImo)
        }
        val _tmpShipName: String? = entity.shipName
        if (_tmpShipName == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpShipName)
        }
        // The user's own position is required and bound as two doubles. The object's position,
        // distance and bearing, by contrast, may be absent.
        statement.bindDouble(13, entity.userLatitude)
        statement.bindDouble(14, entity.userLongitude)
        // Object coordinates, distance and bearing can each be null independently. A null value is
        // stored as NULL, not 0.0, so a real 0.0 stays distinguishable from a missing one.
        val _tmpObjectLatitude: Double? = entity.objectLatitude
        if (_tmpObjectLatitude == null) {
          statement.bindNull(15)
        } else {
          statement.bindDouble(15, _tmpObjectLatitude)
        }
        val _tmpObjectLongitude: Double? = entity.objectLongitude
        if (_tmpObjectLongitude == null) {
          statement.bindNull(16)
        } else {
          statement.bindDouble(16, _tmpObjectLongitude)
        }
        val _tmpDistanceMeters: Double? = entity.distanceMeters
        if (_tmpDistanceMeters == null) {
          statement.bindNull(17)
        } else {
          statement.bindDouble(17, _tmpDistanceMeters)
        }
        val _tmpBearingDegrees: Double? = entity.bearingDegrees
        if (_tmpBearingDegrees == null) {
          statement.bindNull(18)
        } else {
          statement.bindDouble(18, _tmpBearingDegrees)
        }
        // The source and photo fields at indices 19 to 22 are optional text. Changing the column
        // list in the query means shifting these indices to match.
        val _tmpDataSource: String? = entity.dataSource
        if (_tmpDataSource == null) {
          statement.bindNull(19)
        } else {
          statement.bindText(19, _tmpDataSource)
        }
        val _tmpPhotoUrl: String? = entity.photoUrl
        if (_tmpPhotoUrl == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpPhotoUrl)
        }
        val _tmpPhotoCredit: String? = entity.photoCredit
        if (_tmpPhotoCredit == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmpPhotoCredit)
        }
        val _tmpPhotoLicense: String? = entity.photoLicense
        if (_tmpPhotoLicense == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpPhotoLicense)
        }
      }
    }
  }

  /**
   * Runs as a write (read-only false) inside a transaction (true) and returns the row id of the
   * inserted entry. When OR IGNORE skips the row, insertAndReturnId reports -1 instead.
   */
  public override suspend fun insert(entry: ScanEntryEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfScanEntryEntity.insertAndReturnId(_connection, entry)
    // The lambda's last expression becomes performSuspending's result, so the id goes straight
    // back to the caller.
    _result
  }

  /**
   * Emits the whole table as a list, newest scan first. It emits again whenever a write through
   * this database touches scan_entries, the only table named for invalidation, and inTransaction
   * false makes each re-run a plain read. Entries with equal times are ordered by id descending:
   * two scans at 1000 ms with ids 5 and 7 come out as 7, then 5.
   */
  public override fun observeAll(): Flow<List<ScanEntryEntity>> {
    // Same text as getAll's query; keeping the two identical keeps the live list and the snapshot
    // in the same order.
    val _sql: String = "SELECT * FROM scan_entries ORDER BY scannedAtEpochMillis DESC, id DESC"
    return createFlow(__db, false, arrayOf("scan_entries")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Looking columns up by name makes the mapping independent of the table's column order
        // under SELECT *. A column missing from the table throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfScannedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt,
            "scannedAtEpochMillis")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfObservationKey: Int = getColumnIndexOrThrow(_stmt, "observationKey")
        val _columnIndexOfObjectType: Int = getColumnIndexOrThrow(_stmt, "objectType")
        val _columnIndexOfObjectName: Int = getColumnIndexOrThrow(_stmt, "objectName")
        val _columnIndexOfIcao24: Int = getColumnIndexOrThrow(_stmt, "icao24")
        val _columnIndexOfRegistration: Int = getColumnIndexOrThrow(_stmt, "registration")
        val _columnIndexOfCallsign: Int = getColumnIndexOrThrow(_stmt, "callsign")
        val _columnIndexOfMmsi: Int = getColumnIndexOrThrow(_stmt, "mmsi")
        val _columnIndexOfImo: Int = getColumnIndexOrThrow(_stmt, "imo")
        val _columnIndexOfShipName: Int = getColumnIndexOrThrow(_stmt, "shipName")
        val _columnIndexOfUserLatitude: Int = getColumnIndexOrThrow(_stmt, "userLatitude")
        val _columnIndexOfUserLongitude: Int = getColumnIndexOrThrow(_stmt, "userLongitude")
        val _columnIndexOfObjectLatitude: Int = getColumnIndexOrThrow(_stmt, "objectLatitude")
        val _columnIndexOfObjectLongitude: Int = getColumnIndexOrThrow(_stmt, "objectLongitude")
        val _columnIndexOfDistanceMeters: Int = getColumnIndexOrThrow(_stmt, "distanceMeters")
        val _columnIndexOfBearingDegrees: Int = getColumnIndexOrThrow(_stmt, "bearingDegrees")
        val _columnIndexOfDataSource: Int = getColumnIndexOrThrow(_stmt, "dataSource")
        val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photoUrl")
        val _columnIndexOfPhotoCredit: Int = getColumnIndexOrThrow(_stmt, "photoCredit")
        val _columnIndexOfPhotoLicense: Int = getColumnIndexOrThrow(_stmt, "photoLicense")
        // An empty table yields an empty list, never null.
        val _result: MutableList<ScanEntryEntity> = mutableListOf()
        // step() advances one row per call and returns false after the last row, which ends the
        // loop.
        while (_stmt.step()) {
          val _item: ScanEntryEntity
          val _tmpId: Long
          // id, time and the three required strings are read without null checks, matching how
          // insert always binds them.
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpScannedAtEpochMillis: Long
          _tmpScannedAtEpochMillis = _stmt.getLong(_columnIndexOfScannedAtEpochMillis)
          val _tmpSessionId: String
          _tmpSessionId = _stmt.getText(_columnIndexOfSessionId)
          val _tmpObservationKey: String
          _tmpObservationKey = _stmt.getText(_columnIndexOfObservationKey)
          val _tmpObjectType: String
          _tmpObjectType = _stmt.getText(_columnIndexOfObjectType)
          // Optional columns are tested with isNull before reading, so a stored NULL comes back as
          // null rather than as a value.
          val _tmpObjectName: String?
          if (_stmt.isNull(_columnIndexOfObjectName)) {
            _tmpObjectName = null
          } else {
            _tmpObjectName = _stmt.getText(_columnIndexOfObjectName)
          }
          val _tmpIcao24: String?
          if (_stmt.isNull(_columnIndexOfIcao24)) {
            _tmpIcao24 = null
          } else {
            _tmpIcao24 = _stmt.getText(_columnIndexOfIcao24)
          }
          val _tmpRegistration: String?
          if (_stmt.isNull(_columnIndexOfRegistration)) {
            _tmpRegistration = null
          } else {
            _tmpRegistration = _stmt.getText(_columnIndexOfRegistration)
          }
          val _tmpCallsign: String?
          if (_stmt.isNull(_columnIndexOfCallsign)) {
            _tmpCallsign = null
          } else {
            _tmpCallsign = _stmt.getText(_columnIndexOfCallsign)
          }
          val _tmpMmsi: String?
          if (_stmt.isNull(_columnIndexOfMmsi)) {
            _tmpMmsi = null
          } else {
            _tmpMmsi = _stmt.getText(_columnIndexOfMmsi)
          }
          val _tmpImo: String?
          if (_stmt.isNull(_columnIndexOfImo)) {
            _tmpImo = null
          } else {
            _tmpImo = _stmt.getText(_columnIndexOfImo)
          }
          val _tmpShipName: String?
          if (_stmt.isNull(_columnIndexOfShipName)) {
            _tmpShipName = null
          } else {
            _tmpShipName = _stmt.getText(_columnIndexOfShipName)
          }
          // The user coordinates are read as plain doubles because insert never stores NULL in
          // them.
          val _tmpUserLatitude: Double
          _tmpUserLatitude = _stmt.getDouble(_columnIndexOfUserLatitude)
          val _tmpUserLongitude: Double
          _tmpUserLongitude = _stmt.getDouble(_columnIndexOfUserLongitude)
          // Without the isNull test, a NULL here would read as 0.0, SQLite's value for NULL in a
          // double column. A missing position would then look like one at latitude 0, longitude 0.
          val _tmpObjectLatitude: Double?
          if (_stmt.isNull(_columnIndexOfObjectLatitude)) {
            _tmpObjectLatitude = null
          } else {
            _tmpObjectLatitude = _stmt.getDouble(_columnIndexOfObjectLatitude)
          }
          val _tmpObjectLongitude: Double?
          if (_stmt.isNull(_columnIndexOfObjectLongitude)) {
            _tmpObjectLongitude = null
          } else {
            _tmpObjectLongitude = _stmt.getDouble(_columnIndexOfObjectLongitude)
          }
          val _tmpDistanceMeters: Double?
          if (_stmt.isNull(_columnIndexOfDistanceMeters)) {
            _tmpDistanceMeters = null
          } else {
            _tmpDistanceMeters = _stmt.getDouble(_columnIndexOfDistanceMeters)
          }
          val _tmpBearingDegrees: Double?
          if (_stmt.isNull(_columnIndexOfBearingDegrees)) {
            _tmpBearingDegrees = null
          } else {
            _tmpBearingDegrees = _stmt.getDouble(_columnIndexOfBearingDegrees)
          }
          val _tmpDataSource: String?
          if (_stmt.isNull(_columnIndexOfDataSource)) {
            _tmpDataSource = null
          } else {
            _tmpDataSource = _stmt.getText(_columnIndexOfDataSource)
          }
          val _tmpPhotoUrl: String?
          if (_stmt.isNull(_columnIndexOfPhotoUrl)) {
            _tmpPhotoUrl = null
          } else {
            _tmpPhotoUrl = _stmt.getText(_columnIndexOfPhotoUrl)
          }
          val _tmpPhotoCredit: String?
          if (_stmt.isNull(_columnIndexOfPhotoCredit)) {
            _tmpPhotoCredit = null
          } else {
            _tmpPhotoCredit = _stmt.getText(_columnIndexOfPhotoCredit)
          }
          val _tmpPhotoLicense: String?
          if (_stmt.isNull(_columnIndexOfPhotoLicense)) {
            _tmpPhotoLicense = null
          } else {
            _tmpPhotoLicense = _stmt.getText(_columnIndexOfPhotoLicense)
          }
          // Arguments are positional and must follow ScanEntryEntity's constructor order. Swapping
          // two neighbouring String or Double arguments would still compile but put values in the
          // wrong fields.
          _item =
              ScanEntryEntity(_tmpId,_tmpScannedAtEpochMillis,_tmpSessionId,_tmpObservationKey,_tmpObjectType,_tmpObjectName,_tmpIcao24,_tmpRegistration,_tmpCallsign,_tmpMmsi,_tmpImo,_tmpShipName,_tmpUserLatitude,_tmpUserLongitude,_tmpObjectLatitude,_tmpObjectLongitude,_tmpDistanceMeters,_tmpBearingDegrees,_tmpDataSource,_tmpPhotoUrl,_tmpPhotoCredit,_tmpPhotoLicense)
          _result.add(_item)
        }
        // The finished list is the lambda's result, which createFlow emits.
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns one snapshot with the same rows and order as a single emission of observeAll.
   * performSuspending runs it read-only (true) and outside a transaction (false). Any change to
   * the columns or the entity must be made in all four readers, since each repeats the same
   * mapping.
   */
  public override suspend fun getAll(): List<ScanEntryEntity> {
    val _sql: String = "SELECT * FROM scan_entries ORDER BY scannedAtEpochMillis DESC, id DESC"
    // Unlike createFlow, this suspends once and returns; later writes do not update the returned
    // list.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfScannedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt,
            "scannedAtEpochMillis")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfObservationKey: Int = getColumnIndexOrThrow(_stmt, "observationKey")
        val _columnIndexOfObjectType: Int = getColumnIndexOrThrow(_stmt, "objectType")
        val _columnIndexOfObjectName: Int = getColumnIndexOrThrow(_stmt, "objectName")
        val _columnIndexOfIcao24: Int = getColumnIndexOrThrow(_stmt, "icao24")
        val _columnIndexOfRegistration: Int = getColumnIndexOrThrow(_stmt, "registration")
        val _columnIndexOfCallsign: Int = getColumnIndexOrThrow(_stmt, "callsign")
        val _columnIndexOfMmsi: Int = getColumnIndexOrThrow(_stmt, "mmsi")
        val _columnIndexOfImo: Int = getColumnIndexOrThrow(_stmt, "imo")
        val _columnIndexOfShipName: Int = getColumnIndexOrThrow(_stmt, "shipName")
        val _columnIndexOfUserLatitude: Int = getColumnIndexOrThrow(_stmt, "userLatitude")
        val _columnIndexOfUserLongitude: Int = getColumnIndexOrThrow(_stmt, "userLongitude")
        val _columnIndexOfObjectLatitude: Int = getColumnIndexOrThrow(_stmt, "objectLatitude")
        val _columnIndexOfObjectLongitude: Int = getColumnIndexOrThrow(_stmt, "objectLongitude")
        val _columnIndexOfDistanceMeters: Int = getColumnIndexOrThrow(_stmt, "distanceMeters")
        val _columnIndexOfBearingDegrees: Int = getColumnIndexOrThrow(_stmt, "bearingDegrees")
        val _columnIndexOfDataSource: Int = getColumnIndexOrThrow(_stmt, "dataSource")
        val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photoUrl")
        val _columnIndexOfPhotoCredit: Int = getColumnIndexOrThrow(_stmt, "photoCredit")
        val _columnIndexOfPhotoLicense: Int = getColumnIndexOrThrow(_stmt, "photoLicense")
        val _result: MutableList<ScanEntryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ScanEntryEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpScannedAtEpochMillis: Long
          _tmpScannedAtEpochMillis = _stmt.getLong(_columnIndexOfScannedAtEpochMillis)
          val _tmpSessionId: String
          _tmpSessionId = _stmt.getText(_columnIndexOfSessionId)
          val _tmpObservationKey: String
          _tmpObservationKey = _stmt.getText(_columnIndexOfObservationKey)
          val _tmpObjectType: String
          _tmpObjectType = _stmt.getText(_columnIndexOfObjectType)
          val _tmpObjectName: String?
          if (_stmt.isNull(_columnIndexOfObjectName)) {
            _tmpObjectName = null
          } else {
            _tmpObjectName = _stmt.getText(_columnIndexOfObjectName)
          }
          val _tmpIcao24: String?
          if (_stmt.isNull(_columnIndexOfIcao24)) {
            _tmpIcao24 = null
          } else {
            _tmpIcao24 = _stmt.getText(_columnIndexOfIcao24)
          }
          val _tmpRegistration: String?
          if (_stmt.isNull(_columnIndexOfRegistration)) {
            _tmpRegistration = null
          } else {
            _tmpRegistration = _stmt.getText(_columnIndexOfRegistration)
          }
          val _tmpCallsign: String?
          if (_stmt.isNull(_columnIndexOfCallsign)) {
            _tmpCallsign = null
          } else {
            _tmpCallsign = _stmt.getText(_columnIndexOfCallsign)
          }
          val _tmpMmsi: String?
          if (_stmt.isNull(_columnIndexOfMmsi)) {
            _tmpMmsi = null
          } else {
            _tmpMmsi = _stmt.getText(_columnIndexOfMmsi)
          }
          val _tmpImo: String?
          if (_stmt.isNull(_columnIndexOfImo)) {
            _tmpImo = null
          } else {
            _tmpImo = _stmt.getText(_columnIndexOfImo)
          }
          val _tmpShipName: String?
          if (_stmt.isNull(_columnIndexOfShipName)) {
            _tmpShipName = null
          } else {
            _tmpShipName = _stmt.getText(_columnIndexOfShipName)
          }
          val _tmpUserLatitude: Double
          _tmpUserLatitude = _stmt.getDouble(_columnIndexOfUserLatitude)
          val _tmpUserLongitude: Double
          _tmpUserLongitude = _stmt.getDouble(_columnIndexOfUserLongitude)
          val _tmpObjectLatitude: Double?
          if (_stmt.isNull(_columnIndexOfObjectLatitude)) {
            _tmpObjectLatitude = null
          } else {
            _tmpObjectLatitude = _stmt.getDouble(_columnIndexOfObjectLatitude)
          }
          val _tmpObjectLongitude: Double?
          if (_stmt.isNull(_columnIndexOfObjectLongitude)) {
            _tmpObjectLongitude = null
          } else {
            _tmpObjectLongitude = _stmt.getDouble(_columnIndexOfObjectLongitude)
          }
          val _tmpDistanceMeters: Double?
          if (_stmt.isNull(_columnIndexOfDistanceMeters)) {
            _tmpDistanceMeters = null
          } else {
            _tmpDistanceMeters = _stmt.getDouble(_columnIndexOfDistanceMeters)
          }
          val _tmpBearingDegrees: Double?
          if (_stmt.isNull(_columnIndexOfBearingDegrees)) {
            _tmpBearingDegrees = null
          } else {
            _tmpBearingDegrees = _stmt.getDouble(_columnIndexOfBearingDegrees)
          }
          val _tmpDataSource: String?
          if (_stmt.isNull(_columnIndexOfDataSource)) {
            _tmpDataSource = null
          } else {
            _tmpDataSource = _stmt.getText(_columnIndexOfDataSource)
          }
          val _tmpPhotoUrl: String?
          if (_stmt.isNull(_columnIndexOfPhotoUrl)) {
            _tmpPhotoUrl = null
          } else {
            _tmpPhotoUrl = _stmt.getText(_columnIndexOfPhotoUrl)
          }
          val _tmpPhotoCredit: String?
          if (_stmt.isNull(_columnIndexOfPhotoCredit)) {
            _tmpPhotoCredit = null
          } else {
            _tmpPhotoCredit = _stmt.getText(_columnIndexOfPhotoCredit)
          }
          val _tmpPhotoLicense: String?
          if (_stmt.isNull(_columnIndexOfPhotoLicense)) {
            _tmpPhotoLicense = null
          } else {
            _tmpPhotoLicense = _stmt.getText(_columnIndexOfPhotoLicense)
          }
          // Same positional order as in observeAll; a new field in ScanEntryEntity needs its
          // column lookup, its read and its argument added here too.
          _item =
              ScanEntryEntity(_tmpId,_tmpScannedAtEpochMillis,_tmpSessionId,_tmpObservationKey,_tmpObjectType,_tmpObjectName,_tmpIcao24,_tmpRegistration,_tmpCallsign,_tmpMmsi,_tmpImo,_tmpShipName,_tmpUserLatitude,_tmpUserLongitude,_tmpObjectLatitude,_tmpObjectLongitude,_tmpDistanceMeters,_tmpBearingDegrees,_tmpDataSource,_tmpPhotoUrl,_tmpPhotoCredit,_tmpPhotoLicense)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one entry by id and returns null when none exists. LIMIT 1 stops the query after the
   * first match.
   */
  public override suspend fun getById(id: Long): ScanEntryEntity? {
    val _sql: String = "SELECT * FROM scan_entries WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The single placeholder takes index 1, and it must be bound before step() runs the query.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfScannedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt,
            "scannedAtEpochMillis")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfObservationKey: Int = getColumnIndexOrThrow(_stmt, "observationKey")
        val _columnIndexOfObjectType: Int = getColumnIndexOrThrow(_stmt, "objectType")
        val _columnIndexOfObjectName: Int = getColumnIndexOrThrow(_stmt, "objectName")
        val _columnIndexOfIcao24: Int = getColumnIndexOrThrow(_stmt, "icao24")
        val _columnIndexOfRegistration: Int = getColumnIndexOrThrow(_stmt, "registration")
        val _columnIndexOfCallsign: Int = getColumnIndexOrThrow(_stmt, "callsign")
        val _columnIndexOfMmsi: Int = getColumnIndexOrThrow(_stmt, "mmsi")
        val _columnIndexOfImo: Int = getColumnIndexOrThrow(_stmt, "imo")
        val _columnIndexOfShipName: Int = getColumnIndexOrThrow(_stmt, "shipName")
        val _columnIndexOfUserLatitude: Int = getColumnIndexOrThrow(_stmt, "userLatitude")
        val _columnIndexOfUserLongitude: Int = getColumnIndexOrThrow(_stmt, "userLongitude")
        val _columnIndexOfObjectLatitude: Int = getColumnIndexOrThrow(_stmt, "objectLatitude")
        val _columnIndexOfObjectLongitude: Int = getColumnIndexOrThrow(_stmt, "objectLongitude")
        val _columnIndexOfDistanceMeters: Int = getColumnIndexOrThrow(_stmt, "distanceMeters")
        val _columnIndexOfBearingDegrees: Int = getColumnIndexOrThrow(_stmt, "bearingDegrees")
        val _columnIndexOfDataSource: Int = getColumnIndexOrThrow(_stmt, "dataSource")
        val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photoUrl")
        val _columnIndexOfPhotoCredit: Int = getColumnIndexOrThrow(_stmt, "photoCredit")
        val _columnIndexOfPhotoLicense: Int = getColumnIndexOrThrow(_stmt, "photoLicense")
        // Declared without a value, so each branch below must assign it exactly once, which Kotlin
        // checks for a val.
        val _result: ScanEntryEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpScannedAtEpochMillis: Long
          _tmpScannedAtEpochMillis = _stmt.getLong(_columnIndexOfScannedAtEpochMillis)
          val _tmpSessionId: String
          _tmpSessionId = _stmt.getText(_columnIndexOfSessionId)
          val _tmpObservationKey: String
          _tmpObservationKey = _stmt.getText(_columnIndexOfObservationKey)
          val _tmpObjectType: String
          _tmpObjectType = _stmt.getText(_columnIndexOfObjectType)
          val _tmpObjectName: String?
          if (_stmt.isNull(_columnIndexOfObjectName)) {
            _tmpObjectName = null
          } else {
            _tmpObjectName = _stmt.getText(_columnIndexOfObjectName)
          }
          val _tmpIcao24: String?
          if (_stmt.isNull(_columnIndexOfIcao24)) {
            _tmpIcao24 = null
          } else {
            _tmpIcao24 = _stmt.getText(_columnIndexOfIcao24)
          }
          val _tmpRegistration: String?
          if (_stmt.isNull(_columnIndexOfRegistration)) {
            _tmpRegistration = null
          } else {
            _tmpRegistration = _stmt.getText(_columnIndexOfRegistration)
          }
          val _tmpCallsign: String?
          if (_stmt.isNull(_columnIndexOfCallsign)) {
            _tmpCallsign = null
          } else {
            _tmpCallsign = _stmt.getText(_columnIndexOfCallsign)
          }
          val _tmpMmsi: String?
          if (_stmt.isNull(_columnIndexOfMmsi)) {
            _tmpMmsi = null
          } else {
            _tmpMmsi = _stmt.getText(_columnIndexOfMmsi)
          }
          val _tmpImo: String?
          if (_stmt.isNull(_columnIndexOfImo)) {
            _tmpImo = null
          } else {
            _tmpImo = _stmt.getText(_columnIndexOfImo)
          }
          val _tmpShipName: String?
          if (_stmt.isNull(_columnIndexOfShipName)) {
            _tmpShipName = null
          } else {
            _tmpShipName = _stmt.getText(_columnIndexOfShipName)
          }
          val _tmpUserLatitude: Double
          _tmpUserLatitude = _stmt.getDouble(_columnIndexOfUserLatitude)
          val _tmpUserLongitude: Double
          _tmpUserLongitude = _stmt.getDouble(_columnIndexOfUserLongitude)
          val _tmpObjectLatitude: Double?
          if (_stmt.isNull(_columnIndexOfObjectLatitude)) {
            _tmpObjectLatitude = null
          } else {
            _tmpObjectLatitude = _stmt.getDouble(_columnIndexOfObjectLatitude)
          }
          val _tmpObjectLongitude: Double?
          if (_stmt.isNull(_columnIndexOfObjectLongitude)) {
            _tmpObjectLongitude = null
          } else {
            _tmpObjectLongitude = _stmt.getDouble(_columnIndexOfObjectLongitude)
          }
          val _tmpDistanceMeters: Double?
          if (_stmt.isNull(_columnIndexOfDistanceMeters)) {
            _tmpDistanceMeters = null
          } else {
            _tmpDistanceMeters = _stmt.getDouble(_columnIndexOfDistanceMeters)
          }
          val _tmpBearingDegrees: Double?
          if (_stmt.isNull(_columnIndexOfBearingDegrees)) {
            _tmpBearingDegrees = null
          } else {
            _tmpBearingDegrees = _stmt.getDouble(_columnIndexOfBearingDegrees)
          }
          val _tmpDataSource: String?
          if (_stmt.isNull(_columnIndexOfDataSource)) {
            _tmpDataSource = null
          } else {
            _tmpDataSource = _stmt.getText(_columnIndexOfDataSource)
          }
          val _tmpPhotoUrl: String?
          if (_stmt.isNull(_columnIndexOfPhotoUrl)) {
            _tmpPhotoUrl = null
          } else {
            _tmpPhotoUrl = _stmt.getText(_columnIndexOfPhotoUrl)
          }
          val _tmpPhotoCredit: String?
          if (_stmt.isNull(_columnIndexOfPhotoCredit)) {
            _tmpPhotoCredit = null
          } else {
            _tmpPhotoCredit = _stmt.getText(_columnIndexOfPhotoCredit)
          }
          val _tmpPhotoLicense: String?
          if (_stmt.isNull(_columnIndexOfPhotoLicense)) {
            _tmpPhotoLicense = null
          } else {
            _tmpPhotoLicense = _stmt.getText(_columnIndexOfPhotoLicense)
          }
          _result =
              ScanEntryEntity(_tmpId,_tmpScannedAtEpochMillis,_tmpSessionId,_tmpObservationKey,_tmpObjectType,_tmpObjectName,_tmpIcao24,_tmpRegistration,_tmpCallsign,_tmpMmsi,_tmpImo,_tmpShipName,_tmpUserLatitude,_tmpUserLongitude,_tmpObjectLatitude,_tmpObjectLongitude,_tmpDistanceMeters,_tmpBearingDegrees,_tmpDataSource,_tmpPhotoUrl,_tmpPhotoCredit,_tmpPhotoLicense)
        } else {
          _result = null
        }
        // Either the entity or null becomes the method's result through performSuspending.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds the latest entry recorded for a given session and observation key, or null if that pair
   * was never stored. Several rows may share the pair, and the ordering picks the newest: rows
   * with (time 100, id 3) and (time 200, id 2) return id 2, and at equal times the higher id wins.
   */
  public override suspend fun findObservation(sessionId: String, observationKey: String):
      ScanEntryEntity? {
    // trimMargin removes everything up to each | marker along with the first and last blank lines.
    // The indentation left behind is whitespace that SQLite ignores.
    val _sql: String = """
        |
        |        SELECT * FROM scan_entries
        |        WHERE sessionId = ? AND observationKey = ?
        |        ORDER BY scannedAtEpochMillis DESC, id DESC
        |        LIMIT 1
        |        
        """.trimMargin()
    // Read-only and outside a transaction, like the other one-shot reads.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // sessionId goes to placeholder 1 and observationKey to placeholder 2, matching their
        // order in the WHERE clause. Swapping them would look up a different pair without any
        // error.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, sessionId)
        _argIndex = 2
        _stmt.bindText(_argIndex, observationKey)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfScannedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt,
            "scannedAtEpochMillis")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfObservationKey: Int = getColumnIndexOrThrow(_stmt, "observationKey")
        val _columnIndexOfObjectType: Int = getColumnIndexOrThrow(_stmt, "objectType")
        val _columnIndexOfObjectName: Int = getColumnIndexOrThrow(_stmt, "objectName")
        val _columnIndexOfIcao24: Int = getColumnIndexOrThrow(_stmt, "icao24")
        val _columnIndexOfRegistration: Int = getColumnIndexOrThrow(_stmt, "registration")
        val _columnIndexOfCallsign: Int = getColumnIndexOrThrow(_stmt, "callsign")
        val _columnIndexOfMmsi: Int = getColumnIndexOrThrow(_stmt, "mmsi")
        val _columnIndexOfImo: Int = getColumnIndexOrThrow(_stmt, "imo")
        val _columnIndexOfShipName: Int = getColumnIndexOrThrow(_stmt, "shipName")
        val _columnIndexOfUserLatitude: Int = getColumnIndexOrThrow(_stmt, "userLatitude")
        val _columnIndexOfUserLongitude: Int = getColumnIndexOrThrow(_stmt, "userLongitude")
        val _columnIndexOfObjectLatitude: Int = getColumnIndexOrThrow(_stmt, "objectLatitude")
        val _columnIndexOfObjectLongitude: Int = getColumnIndexOrThrow(_stmt, "objectLongitude")
        val _columnIndexOfDistanceMeters: Int = getColumnIndexOrThrow(_stmt, "distanceMeters")
        val _columnIndexOfBearingDegrees: Int = getColumnIndexOrThrow(_stmt, "bearingDegrees")
        val _columnIndexOfDataSource: Int = getColumnIndexOrThrow(_stmt, "dataSource")
        val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photoUrl")
        val _columnIndexOfPhotoCredit: Int = getColumnIndexOrThrow(_stmt, "photoCredit")
        val _columnIndexOfPhotoLicense: Int = getColumnIndexOrThrow(_stmt, "photoLicense")
        val _result: ScanEntryEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpScannedAtEpochMillis: Long
          _tmpScannedAtEpochMillis = _stmt.getLong(_columnIndexOfScannedAtEpochMillis)
          val _tmpSessionId: String
          _tmpSessionId = _stmt.getText(_columnIndexOfSessionId)
          val _tmpObservationKey: String
          _tmpObservationKey = _stmt.getText(_columnIndexOfObservationKey)
          val _tmpObjectType: String
          _tmpObjectType = _stmt.getText(_columnIndexOfObjectType)
          val _tmpObjectName: String?
          if (_stmt.isNull(_columnIndexOfObjectName)) {
            _tmpObjectName = null
          } else {
            _tmpObjectName = _stmt.getText(_columnIndexOfObjectName)
          }
          val _tmpIcao24: String?
          if (_stmt.isNull(_columnIndexOfIcao24)) {
            _tmpIcao24 = null
          } else {
            _tmpIcao24 = _stmt.getText(_columnIndexOfIcao24)
          }
          val _tmpRegistration: String?
          if (_stmt.isNull(_columnIndexOfRegistration)) {
            _tmpRegistration = null
          } else {
            _tmpRegistration = _stmt.getText(_columnIndexOfRegistration)
          }
          val _tmpCallsign: String?
          if (_stmt.isNull(_columnIndexOfCallsign)) {
            _tmpCallsign = null
          } else {
            _tmpCallsign = _stmt.getText(_columnIndexOfCallsign)
          }
          val _tmpMmsi: String?
          if (_stmt.isNull(_columnIndexOfMmsi)) {
            _tmpMmsi = null
          } else {
            _tmpMmsi = _stmt.getText(_columnIndexOfMmsi)
          }
          val _tmpImo: String?
          if (_stmt.isNull(_columnIndexOfImo)) {
            _tmpImo = null
          } else {
            _tmpImo = _stmt.getText(_columnIndexOfImo)
          }
          val _tmpShipName: String?
          if (_stmt.isNull(_columnIndexOfShipName)) {
            _tmpShipName = null
          } else {
            _tmpShipName = _stmt.getText(_columnIndexOfShipName)
          }
          val _tmpUserLatitude: Double
          _tmpUserLatitude = _stmt.getDouble(_columnIndexOfUserLatitude)
          val _tmpUserLongitude: Double
          _tmpUserLongitude = _stmt.getDouble(_columnIndexOfUserLongitude)
          val _tmpObjectLatitude: Double?
          if (_stmt.isNull(_columnIndexOfObjectLatitude)) {
            _tmpObjectLatitude = null
          } else {
            _tmpObjectLatitude = _stmt.getDouble(_columnIndexOfObjectLatitude)
          }
          val _tmpObjectLongitude: Double?
          if (_stmt.isNull(_columnIndexOfObjectLongitude)) {
            _tmpObjectLongitude = null
          } else {
            _tmpObjectLongitude = _stmt.getDouble(_columnIndexOfObjectLongitude)
          }
          val _tmpDistanceMeters: Double?
          if (_stmt.isNull(_columnIndexOfDistanceMeters)) {
            _tmpDistanceMeters = null
          } else {
            _tmpDistanceMeters = _stmt.getDouble(_columnIndexOfDistanceMeters)
          }
          val _tmpBearingDegrees: Double?
          if (_stmt.isNull(_columnIndexOfBearingDegrees)) {
            _tmpBearingDegrees = null
          } else {
            _tmpBearingDegrees = _stmt.getDouble(_columnIndexOfBearingDegrees)
          }
          val _tmpDataSource: String?
          if (_stmt.isNull(_columnIndexOfDataSource)) {
            _tmpDataSource = null
          } else {
            _tmpDataSource = _stmt.getText(_columnIndexOfDataSource)
          }
          val _tmpPhotoUrl: String?
          if (_stmt.isNull(_columnIndexOfPhotoUrl)) {
            _tmpPhotoUrl = null
          } else {
            _tmpPhotoUrl = _stmt.getText(_columnIndexOfPhotoUrl)
          }
          val _tmpPhotoCredit: String?
          if (_stmt.isNull(_columnIndexOfPhotoCredit)) {
            _tmpPhotoCredit = null
          } else {
            _tmpPhotoCredit = _stmt.getText(_columnIndexOfPhotoCredit)
          }
          val _tmpPhotoLicense: String?
          if (_stmt.isNull(_columnIndexOfPhotoLicense)) {
            _tmpPhotoLicense = null
          } else {
            _tmpPhotoLicense = _stmt.getText(_columnIndexOfPhotoLicense)
          }
          _result =
              ScanEntryEntity(_tmpId,_tmpScannedAtEpochMillis,_tmpSessionId,_tmpObservationKey,_tmpObjectType,_tmpObjectName,_tmpIcao24,_tmpRegistration,_tmpCallsign,_tmpMmsi,_tmpImo,_tmpShipName,_tmpUserLatitude,_tmpUserLongitude,_tmpObjectLatitude,_tmpObjectLongitude,_tmpDistanceMeters,_tmpBearingDegrees,_tmpDataSource,_tmpPhotoUrl,_tmpPhotoCredit,_tmpPhotoLicense)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the entry with this id and returns the number of rows removed, 0 when no row has this
   * id. It runs as a write inside a transaction.
   */
  public override suspend fun deleteById(id: Long): Int {
    val _sql: String = "DELETE FROM scan_entries WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // DELETE returns no rows, so one step() executes it fully and its boolean result is
        // ignored.
        _stmt.step()
        // getTotalChangedRows reads SQLite's change count for the most recent statement on this
        // connection. It must therefore follow the step on the same connection with no other write
        // in between, and its value is the lambda's result.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the table and returns how many rows were removed, 0 if it was already empty. After a
   * delete that removed rows, observeAll emits the now-empty list.
   */
  public override suspend fun deleteAll(): Int {
    val _sql: String = "DELETE FROM scan_entries"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // As in deleteById, the DELETE runs in one step and the count is read right after it on
        // the same connection.
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lets Room ask which type converter classes this DAO depends on.
   */
  public companion object {
    /**
     * The list is empty because every column maps to Long, Double or String, which SQLite binds
     * and reads without conversion.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
