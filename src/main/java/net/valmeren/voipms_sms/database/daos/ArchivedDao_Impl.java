/*
 * Stores one archive marker per conversation in the archived table, keyed by a Did and Contact
 * pair, through suspend-style methods that each run one SQL statement via CoroutinesRoom. Writes
 * use a single insert adapter and two reusable delete statements built once in the constructor and
 * shared by all calls. The lookup and the set-based delete build their SQL on each call. Every
 * write runs in its own transaction that commits only once setTransactionSuccessful is reached, so
 * an exception thrown before that point rolls the change back.
 */
package net.valmeren.voipms_sms.database.daos;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import net.valmeren.voipms_sms.database.entities.Archived;

public final class ArchivedDao_Impl implements ArchivedDao {
  /**
   * Database that every adapter, statement and callable in this class runs against.
   */
  private final RoomDatabase db;

  /**
   * Upsert adapter. A DatabaseId of 0 passes through nullif and is stored as NULL, and a row that
   * clashes on a uniqueness constraint is replaced instead of rejected.
   */
  private final EntityInsertionAdapter<Archived> __insertionAdapterOfArchived;

  /**
   * Compiled once and reused by every call. Each call must acquire it and release it in a finally
   * block so the next call can take it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteConversation;

  public ArchivedDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfArchived = new EntityInsertionAdapter<Archived>(__db) {
      @Override
      protected String createQuery() {
        // Example: Archived(0, "d", "c", 1) writes NULL, "d", "c", 1, while Archived(5, "d", "c",
        // 1) writes 5 and replaces any conflicting row.
        return "INSERT OR REPLACE INTO `archived` (`DatabaseId`,`Did`,`Contact`,`Archived`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Archived value) {
        // Bind positions 1 to 4 follow the column order in the INSERT text, so reordering either
        // side puts values into the wrong columns.
        stmt.bindLong(1, value.getDatabaseId());
        stmt.bindString(2, value.getDid());
        stmt.bindString(3, value.getContact());
        // Stored as an integer and read back with getInt in getConversation.
        stmt.bindLong(4, value.getArchived());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM archived";
      }
    };
    this.__preparedStmtOfDeleteConversation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM archived WHERE Did = ? AND Contact = ?";
      }
    };
  }

  @Override
  public Object update(final Archived archived, Continuation<? super Unit> completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
        // back.
        db.beginTransaction();
        try {
          __insertionAdapterOfArchived.insert(archived);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, completion);
  }

  @Override
  public Object deleteAll(Continuation<? super Unit> completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Taken before the transaction opens and given back in the outer finally, so the shared
        // statement is released even when the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, completion);
  }

  @Override
  public Object deleteConversation(final String did, final String contact,
      Continuation<? super Unit> completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The two arguments must be bound to the shared statement on every call, because a
        // previous caller's values are still attached to it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteConversation.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, did);
        _argIndex = 2;
        _stmt.bindString(_argIndex, contact);
        try {
          db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteConversation.release(_stmt);
        }
      }
    }, completion);
  }

  @Override
  public Object getConversation(final String did, final String contact,
      Continuation<? super Archived> completion) {
    // LIMIT 1 means at most one archive row is read for the pair.
    final String _sql = "SELECT * FROM archived WHERE Did = ? AND Contact = ? LIMIT 1";
    // Pooled query sized for two arguments. It is released in the finally block and must not be
    // used after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, did);
    _argIndex = 2;
    _statement.bindString(_argIndex, contact);
    // Lets the running query be aborted when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing false runs this read without opening a transaction.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<Archived>() {
      @Override
      public Archived call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Each call throws if the result set lacks the named column, so a schema rename fails
          // here rather than yielding wrong data.
          final int _cursorIndexOfDatabaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "DatabaseId");
          final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "Did");
          final int _cursorIndexOfContact = CursorUtil.getColumnIndexOrThrow(_cursor, "Contact");
          final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "Archived");
          final Archived _result;
          if(_cursor.moveToFirst()) {
            final long _tmpDatabaseId;
            _tmpDatabaseId = _cursor.getLong(_cursorIndexOfDatabaseId);
            final String _tmpDid;
            if (_cursor.isNull(_cursorIndexOfDid)) {
              _tmpDid = null;
            } else {
              _tmpDid = _cursor.getString(_cursorIndexOfDid);
            }
            final String _tmpContact;
            if (_cursor.isNull(_cursorIndexOfContact)) {
              _tmpContact = null;
            } else {
              _tmpContact = _cursor.getString(_cursorIndexOfContact);
            }
            final int _tmpArchived;
            _tmpArchived = _cursor.getInt(_cursorIndexOfArchived);
            _result = new Archived(_tmpDatabaseId,_tmpDid,_tmpContact,_tmpArchived);
          } else {
            // No matching row gives a null result instead of throwing.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, completion);
  }

  @Override
  public Object deleteWithoutDids(final Set<String> dids, Continuation<? super Unit> completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // One placeholder is added per set element. Example: {"a","b"} gives "DELETE FROM archived
        // WHERE Did NOT IN(?,?)". A NULL Did never satisfies a non-empty NOT IN list, so such rows
        // are kept.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM archived WHERE Did NOT IN(");
        final int _inputSize = dids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled on each call because the placeholder count changes with the set size.
        final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
        int _argIndex = 1;
        // Values are bound in the set's iteration order. Order does not matter for an IN list,
        // only the count of bound values.
        for (String _item : dids) {
          _stmt.bindString(_argIndex, _item);
          _argIndex ++;
        }
        db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, completion);
  }

  /**
   * This DAO needs no type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
