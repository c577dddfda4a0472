/*
 * Keeps at most the text of a message draft per Did and Contact pair in the draft table, and reads
 * or removes drafts through suspend-style CoroutinesRoom calls. Saving goes through an adapter
 * that replaces any row clashing on a constraint. Two shared delete statements are compiled once
 * in the constructor, while set-based reads and deletes build SQL with one placeholder per set
 * element on each call. Reads bind their arguments on the calling thread before handing the query
 * to CoroutinesRoom. Writes are bound and run inside a transaction on the background call.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import net.valmeren.voipms_sms.database.entities.Draft;

public final class DraftDao_Impl implements DraftDao {
  private final RoomDatabase db;

  /**
   * Upsert adapter: a DatabaseId of 0 is bound through nullif as NULL, and a conflicting row is
   * replaced by the new one.
   */
  private final EntityInsertionAdapter<Draft> __insertionAdapterOfDraft;

  /**
   * Compiled once and shared. Every caller must acquire and then release it in a finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Shared delete for a single Did and Contact pair. Arguments are rebound on each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteConversation;

  public DraftDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfDraft = new EntityInsertionAdapter<Draft>(__db) {
      @Override
      protected String createQuery() {
        // Example: Draft(0, "d", "c", "hi") writes NULL, "d", "c", "hi". A nonzero id is written
        // as given and replaces a conflicting row.
        return "INSERT OR REPLACE INTO `draft` (`DatabaseId`,`Did`,`Contact`,`Text`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Draft value) {
        // Bind positions 1 to 4 follow the INSERT column order DatabaseId, Did, Contact, Text.
        stmt.bindLong(1, value.getDatabaseId());
        stmt.bindString(2, value.getDid());
        stmt.bindString(3, value.getContact());
        stmt.bindString(4, value.getText());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM draft";
      }
    };
    this.__preparedStmtOfDeleteConversation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM draft WHERE Did = ? AND Contact = ?";
      }
    };
  }

  @Override
  public Object update(final Draft draft, Continuation<? super Unit> completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // If the insert throws, the transaction is rolled back because setTransactionSuccessful
          // is never reached.
          __insertionAdapterOfDraft.insert(draft);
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
        // Acquired before the transaction so the outer finally releases it even when the delete
        // fails.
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
        // Did and Contact are bound to positions 1 and 2 of the shared statement before the
        // transaction opens.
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
      Continuation<? super Draft> completion) {
    // No LIMIT here. Only the first returned row is mapped, and any further matches are ignored.
    final String _sql = "SELECT * FROM draft WHERE Did = ? AND Contact = ?";
    // Pooled query for two arguments, released after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, did);
    _argIndex = 2;
    _statement.bindString(_argIndex, contact);
    // Lets cancelling the awaiting coroutine abort the query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing false runs the read without a transaction.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<Draft>() {
      @Override
      public Draft call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Each lookup throws if the column is missing from the result, so schema and mapping
          // stay in step.
          final int _cursorIndexOfDatabaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "DatabaseId");
          final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "Did");
          final int _cursorIndexOfContact = CursorUtil.getColumnIndexOrThrow(_cursor, "Contact");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "Text");
          final Draft _result;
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
            final String _tmpText;
            if (_cursor.isNull(_cursorIndexOfText)) {
              _tmpText = null;
            } else {
              _tmpText = _cursor.getString(_cursorIndexOfText);
            }
            _result = new Draft(_tmpDatabaseId,_tmpDid,_tmpContact,_tmpText);
          } else {
            // No draft for the pair gives null.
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
   * Returns every draft whose Did is in dids, sorted by Did and then Contact, both descending.
   */
  @Override
  public Object getConversations(final Set<String> dids, Continuation<? super List<Draft>> completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Example: dids {"a","b"} gives "SELECT * FROM draft WHERE Did IN(?,?) ORDER BY Did DESC,
    // Contact DESC".
    _stringBuilder.append("SELECT * FROM draft WHERE Did IN(");
    final int _inputSize = dids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY Did DESC, Contact DESC");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the set size because the IN list holds the only placeholders.
    final int _argCount = _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Bound in the set's iteration order. The ORDER BY clause, not this order, decides the order
    // of the results.
    for (String _item : dids) {
      _statement.bindString(_argIndex, _item);
      _argIndex ++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<Draft>>() {
      @Override
      public List<Draft> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfDatabaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "DatabaseId");
          final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "Did");
          final int _cursorIndexOfContact = CursorUtil.getColumnIndexOrThrow(_cursor, "Contact");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "Text");
          // Pre-sized to the row count. No match yields an empty list rather than null.
          final List<Draft> _result = new ArrayList<Draft>(_cursor.getCount());
          // moveToNext starts before the first row, so every row, including the first, is read
          // exactly once.
          while(_cursor.moveToNext()) {
            final Draft _item_1;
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
            final String _tmpText;
            if (_cursor.isNull(_cursorIndexOfText)) {
              _tmpText = null;
            } else {
              _tmpText = _cursor.getString(_cursorIndexOfText);
            }
            // Each row becomes a new Draft, with NULL string columns kept as null.
            _item_1 = new Draft(_tmpDatabaseId,_tmpDid,_tmpContact,_tmpText);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          // Returns the pooled query after the cursor is closed.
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
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM draft WHERE Did NOT IN(");
        final int _inputSize = dids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled per call since the placeholder count tracks the set size.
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
   * This DAO registers no type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
