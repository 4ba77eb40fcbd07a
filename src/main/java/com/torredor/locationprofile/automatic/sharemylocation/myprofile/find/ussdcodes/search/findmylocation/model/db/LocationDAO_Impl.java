/*
 * Implements `LocationDAO` on top of a `RoomDatabase`. The constructor prepares one insert adapter
 * and two reusable delete statements. Each write method runs its statement inside its own
 * transaction and commits only if the statement did not throw. `getAllLocations` returns
 * `LiveData` that reruns the select and rebuilds `SavedLocations` objects whenever
 * `location_table` is invalidated. Write methods must not be called from a suspending transaction.
 */
package com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LocationDAO_Impl implements LocationDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSavedLocations;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public LocationDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSavedLocations = new EntityInsertionAdapter<SavedLocations>(__db) {
      @Override
      public String createQuery() {
        // `nullif(?, 0)` writes an id of 0 as NULL. A nonzero id such as 7 is kept, and `OR
        // REPLACE` then overwrites an existing row 7.
        return "INSERT OR REPLACE INTO `location_table`(`id`,`name`,`latitude`,`longitude`,`address`,`ringer_mode`,`radius`,`ringtone`,`saved_state`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SavedLocations value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindDouble(3, value.getLatitude());
        stmt.bindDouble(4, value.getLongitude());
        if (value.getAddress() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAddress());
        }
        stmt.bindLong(6, value.getRinger_mode());
        if (value.getRadius() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getRadius());
        }
        if (value.getRingtone() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRingtone());
        }
        if (value.getSavedState() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSavedState());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM location_table";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from location_table where id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final SavedLocations locations) {
    // `setTransactionSuccessful` is reached only if the insert did not throw. Without it,
    // `endTransaction` in `finally` rolls the insert back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSavedLocations.insert(locations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in `finally`, so it is
    // returned for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void delete(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // Binds the id to the single `?` placeholder. An id with no matching row deletes nothing and
    // does not fail.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public LiveData<List<SavedLocations>> getAllLocations() {
    final String _sql = "SELECT * from location_table ORDER BY id DESC";
    // The query takes zero arguments. The same statement object is reused for every recompute of
    // the `LiveData`.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table list registers for invalidation of `location_table`, so any insert or delete on
    // that table makes the `LiveData` rerun the callable. `false` means the query does not run in
    // a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"location_table"}, false, new Callable<List<SavedLocations>>() {
      @Override
      public List<SavedLocations> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column indexes are looked up once per query. A missing column throws instead of
          // reading a wrong column.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfRingerMode = CursorUtil.getColumnIndexOrThrow(_cursor, "ringer_mode");
          final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
          final int _cursorIndexOfRingtone = CursorUtil.getColumnIndexOrThrow(_cursor, "ringtone");
          final int _cursorIndexOfSavedState = CursorUtil.getColumnIndexOrThrow(_cursor, "saved_state");
          // Sized to the row count so that the list does not grow while it is filled.
          final List<SavedLocations> _result = new ArrayList<SavedLocations>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SavedLocations _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            // `getString` yields null for a NULL column, so nullable text fields need no check.
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final int _tmpRinger_mode;
            _tmpRinger_mode = _cursor.getInt(_cursorIndexOfRingerMode);
            final Integer _tmpRadius;
            // Radius needs an explicit NULL check because `getInt` would turn NULL into 0, which
            // cannot be told apart from a stored 0.
            if (_cursor.isNull(_cursorIndexOfRadius)) {
              _tmpRadius = null;
            } else {
              _tmpRadius = _cursor.getInt(_cursorIndexOfRadius);
            }
            final String _tmpRingtone;
            _tmpRingtone = _cursor.getString(_cursorIndexOfRingtone);
            final String _tmpSavedState;
            _tmpSavedState = _cursor.getString(_cursorIndexOfSavedState);
            _item = new SavedLocations(_tmpId,_tmpName,_tmpLatitude,_tmpLongitude,_tmpAddress,_tmpRinger_mode,_tmpRadius,_tmpRingtone,_tmpSavedState);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even when mapping a row throws.
          _cursor.close();
        }
      }
      @Override
      protected void finalize() {
        // The pooled query statement is released only when the callable is finalized, since every
        // recompute reuses it.
        _statement.release();
      }
    });
  }
}
