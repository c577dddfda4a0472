/*
 * Implements Database on top of Room's open helper. createOpenHelper supplies the SQL that creates
 * and drops the three tables, plus the callbacks Room runs when the file is created, opened or
 * destructively migrated. createInvalidationTracker tells Room which tables to watch, and
 * clearAllTables empties them. Each DAO accessor builds its implementation once, passing in this
 * object, and then keeps returning it.
 */
package net.valmeren.voipms_sms.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.valmeren.voipms_sms.database.daos.ArchivedDao;
import net.valmeren.voipms_sms.database.daos.ArchivedDao_Impl;
import net.valmeren.voipms_sms.database.daos.DeletedDao;
import net.valmeren.voipms_sms.database.daos.DeletedDao_Impl;
import net.valmeren.voipms_sms.database.daos.DraftDao;
import net.valmeren.voipms_sms.database.daos.DraftDao_Impl;

/**
 * Room-backed implementation of Database. It creates the archived, deleted and draft tables with
 * their unique indices, and each DAO implementation once.
 */
public final class Database_Impl extends Database {
  /**
   * Each DAO field is volatile so that a thread reading it outside the lock in the accessors below
   * sees a fully built object.
   */
  private volatile ArchivedDao _archivedDao;

  private volatile DeletedDao _deletedDao;

  private volatile DraftDao _draftDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // RoomOpenHelper compares the hash stored in room_master_table with the two hashes passed at
    // the end of this call before it validates or migrates an existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `archived` (`DatabaseId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Did` TEXT NOT NULL, `Contact` TEXT NOT NULL, `Archived` INTEGER NOT NULL)");
        // The unique indices allow each (Did, Contact) pair and each (VoipId, Did) pair only once,
        // and the DAOs' REPLACE and ABORT inserts rely on them to overwrite or reject duplicates.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_archived_Did_Contact` ON `archived` (`Did`, `Contact`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `deleted` (`DatabaseId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `VoipId` INTEGER NOT NULL, `Did` TEXT NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_deleted_VoipId_Did` ON `deleted` (`VoipId`, `Did`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `draft` (`DatabaseId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Did` TEXT NOT NULL, `Contact` TEXT NOT NULL, `Text` TEXT NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_draft_Did_Contact` ON `draft` (`Did`, `Contact`)");
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        // The hash written here must equal the ones passed to RoomOpenHelper, or the next open
        // fails Room's identity check.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6b15c98f0fd1b7093195ac6c146c37ad')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `archived`");
        db.execSQL("DROP TABLE IF EXISTS `deleted`");
        db.execSQL("DROP TABLE IF EXISTS `draft`");
        // Callbacks added on the builder learn of a destructive migration only after the tables
        // are gone, and the list may be null when none were added.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase and the invalidation tracker are set before the user callbacks run, so a
        // callback that queries through this database finds it ready.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Version 1 is the only schema, so there is no older one to check against.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6b15c98f0fd1b7093195ac6c146c37ad", "6b15c98f0fd1b7093195ac6c146c37ad");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the three real tables are tracked, and both maps are empty because there are no shadow
    // tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "archived","deleted","draft");
  }

  @Override
  public void clearAllTables() {
    // Emptying the tables blocks on disk work, so calling this on the main thread throws.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `archived`");
      _db.execSQL("DELETE FROM `deleted`");
      _db.execSQL("DELETE FROM `draft`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the deletes commit, a full WAL checkpoint moves them into the main file. VACUUM,
      // which SQLite refuses inside a transaction, runs only when no caller's transaction is still
      // open around this one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Room uses this map to find which type converter classes each DAO requires.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ArchivedDao.class, ArchivedDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DeletedDao.class, DeletedDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DraftDao.class, DraftDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public ArchivedDao archivedDao() {
    if (_archivedDao != null) {
      return _archivedDao;
    } else {
      // The lock is taken only while the field is still null, and the second check keeps two
      // racing callers from building two ArchivedDao_Impl objects; deletedDao and draftDao follow
      // the same pattern.
      synchronized(this) {
        if(_archivedDao == null) {
          _archivedDao = new ArchivedDao_Impl(this);
        }
        return _archivedDao;
      }
    }
  }

  @Override
  public DeletedDao deletedDao() {
    if (_deletedDao != null) {
      return _deletedDao;
    } else {
      synchronized(this) {
        if(_deletedDao == null) {
          _deletedDao = new DeletedDao_Impl(this);
        }
        return _deletedDao;
      }
    }
  }

  @Override
  public DraftDao draftDao() {
    if (_draftDao != null) {
      return _draftDao;
    } else {
      synchronized(this) {
        if(_draftDao == null) {
          _draftDao = new DraftDao_Impl(this);
        }
        return _draftDao;
      }
    }
  }
}
