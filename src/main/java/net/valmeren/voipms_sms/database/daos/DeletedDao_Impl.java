/*
 * Records entries in the deleted table, each tying a VoipId number to a Did, and lets callers
 * insert, look up and prune them through suspend-style CoroutinesRoom calls. Inserts go through an
 * adapter that aborts on a constraint conflict and reports the new row id. A single reusable
 * statement clears the table. Both set-based deletes compile SQL sized to the given set on each
 * call. Every write commits only if it completes without throwing.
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

import net.valmeren.voipms_sms.database.entities.Deleted;

public final class DeletedDao_Impl implements DeletedDao {
  private final RoomDatabase db;

  /**
   * Plain insert adapter: a DatabaseId of 0 becomes NULL through nullif, and any constraint
   * conflict aborts the statement rather than replacing the existing row.
   */
  private final EntityInsertionAdapter<Deleted> __insertionAdapterOfDeleted;

  /**
   * Shared compiled statement. Each use acquires it and releases it in a finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DeletedDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfDeleted = new EntityInsertionAdapter<Deleted>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR ABORT INTO `deleted` (`DatabaseId`,`VoipId`,`Did`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Deleted value) {
        // Bind positions 1 to 3 must match the column order DatabaseId, VoipId, Did in the INSERT
        // text.
        stmt.bindLong(1, value.getDatabaseId());
        stmt.bindLong(2, value.getVoipId());
        stmt.bindString(3, value.getDid());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM deleted";
      }
    };
  }

  @Override
  public Object insert(final Deleted deleted, Continuation<? super Long> completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        db.beginTransaction();
        try {
          // A conflict throws here under OR ABORT, which skips setTransactionSuccessful, so the
          // transaction rolls back and the caller gets the exception.
          long _result = __insertionAdapterOfDeleted.insertAndReturnId(deleted);
          db.setTransactionSuccessful();
          return _result;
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
        // Acquired outside the transaction so the outer finally always gives it back, even if the
        // delete throws.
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
  public Object get(final String did, final long voipId, Continuation<? super Deleted> completion) {
    // Matches on both Did and VoipId and keeps at most one row.
    final String _sql = "SELECT * FROM deleted WHERE Did = ? AND VoipId = ? LIMIT 1";
    // Pooled query for two arguments. It is released in the finally block after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, did);
    _argIndex = 2;
    // VoipId is bound as a long, the same type it is read back as below.
    _statement.bindLong(_argIndex, voipId);
    // Allows the query to be aborted when the awaiting coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<Deleted>() {
      @Override
      public Deleted call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfDatabaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "DatabaseId");
          final int _cursorIndexOfVoipId = CursorUtil.getColumnIndexOrThrow(_cursor, "VoipId");
          final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "Did");
          final Deleted _result;
          if(_cursor.moveToFirst()) {
            final long _tmpDatabaseId;
            _tmpDatabaseId = _cursor.getLong(_cursorIndexOfDatabaseId);
            final long _tmpVoipId;
            _tmpVoipId = _cursor.getLong(_cursorIndexOfVoipId);
            final String _tmpDid;
            if (_cursor.isNull(_cursorIndexOfDid)) {
              _tmpDid = null;
            } else {
              _tmpDid = _cursor.getString(_cursorIndexOfDid);
            }
            _result = new Deleted(_tmpDatabaseId,_tmpVoipId,_tmpDid);
          } else {
            // Returns null when no entry matches the pair.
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

  /**
   * Deletes rows whose VoipId equals voipId and whose Did is outside dids, so rows for that VoipId
   * under the listed Dids are kept.
   */
  @Override
  public Object delete(final Set<String> dids, final long voipId, Continuation<? super Unit> completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Example: dids {"a","b"} with voipId 7 gives "DELETE FROM deleted WHERE Did NOT IN(?,?)
        // AND VoipId = ?", binding "a", "b", 7.
        _stringBuilder.append("DELETE FROM deleted WHERE Did NOT IN(");
        final int _inputSize = dids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") AND VoipId = ");
        _stringBuilder.append("?");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : dids) {
          _stmt.bindString(_argIndex, _item);
          _argIndex ++;
        }
        // The VoipId placeholder comes after all the set placeholders, at position size + 1. With
        // two dids that is position 3.
        _argIndex = 1 + _inputSize;
        _stmt.bindLong(_argIndex, voipId);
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

  @Override
  public Object deleteWithoutDids(final Set<String> dids, Continuation<? super Unit> completion) {
    // Removes every entry whose Did is not in dids, whatever its VoipId.
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM deleted WHERE Did NOT IN(");
        final int _inputSize = dids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled per call because the number of placeholders depends on the set size.
        final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
        int _argIndex = 1;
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
   * No type converters are used by this DAO.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
