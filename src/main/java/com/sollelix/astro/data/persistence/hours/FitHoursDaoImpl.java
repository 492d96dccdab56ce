/*
 * Hand-written Room DAO over the FitHours table. Inserts run synchronously in a transaction
 * through an EntityInsertionAdapter. The two reads bind their arguments at call time, but the SQL
 * runs only when the returned RxJava Single is subscribed, inside RxRoom.createSingle. Each read
 * owns a pooled RoomSQLiteQuery that is released only from the callable's finalize.
 */
package com.sollelix.astro.data.persistence.hours;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.sollelix.astro.fragments.info.FitHoursResponse;

import io.reactivex.Single;

public final class FitHoursDaoImpl implements FitHoursDao {

    private final RoomDatabase database;
    private final EntityInsertionAdapter<FitHours> insertionAdapter;

    public FitHoursDaoImpl(final RoomDatabase __db) {
        this.database = __db;
        // The adapter compiles its INSERT statement once and binds each entity through bind(), so
        // the column order in createQuery must match the indexes used there.
        this.insertionAdapter = new EntityInsertionAdapter<FitHours>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE makes a conflicting row on any unique constraint be deleted and
                // replaced rather than fail the insert.
                return "INSERT OR REPLACE INTO `FitHours` (`date`,`hourOrder`,`hourMaster`,`fit`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FitHours value) {
                // SupportSQLiteStatement needs bindNull for nulls, so a null date is stored as SQL
                // NULL instead of being passed to bindString.
                if (value.getDate() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getDate());
                }
                stmt.bindLong(2, value.getHourOrder());
                stmt.bindLong(3, value.getHourMaster());
                int __tmp;
                // SQLite has no boolean type, so fit is stored as 1 or 0; getByOrderAndDate
                // reverses this with != 0.
                __tmp = value.getFit() ? 1 : 0;
                stmt.bindLong(4, __tmp);
            }
        };
    }

    @Override
    public Single<List<FitHoursResponse>> getMasterCounts(final boolean fit) {
        // Groups rows with the given fit flag by hourMaster, ordered by ascending count. For
        // example, masters 4,4,7 yield (7,1) then (4,2).
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT hourMaster, COUNT (hourMaster) AS count FROM FitHours WHERE fit =? GROUP BY hourMaster ORDER BY COUNT (hourMaster)", 1);
        int _argIndex = 1;
        // The boolean argument is bound as 1 or 0 to match how bind() stores fit.
        int _tmp = fit ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        return RxRoom.createSingle(new Callable<List<FitHoursResponse>>() {
            @Override
            public List<FitHoursResponse> call() throws Exception {
                // Runs on subscription, so a Single that is never subscribed never touches the
                // database.
                Cursor _cursor = DBUtil.query(database, _statement, false, null);

                List<FitHoursResponse> _result;
                try {
                    int _cursorIndexOfHourMaster = CursorUtil.getColumnIndexOrThrow(_cursor, "hourMaster");
                    int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
                    // The list is pre-sized to the row count of the cursor.
                    _result = new ArrayList<>(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        // hourMaster is read as a string even though it is bound as a long on
                        // insert; SQLite converts the integer to its text form.
                        String _tmpMaster = _cursor.getString(_cursorIndexOfHourMaster);
                        int _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                        FitHoursResponse _item = new FitHoursResponse(_tmpMaster, _tmpCount);
                        _result.add(_item);
                    }
                } finally {
                    // Closing in finally frees the cursor even when a column lookup throws.
                    _cursor.close();
                }

                return _result;
            }

            @Override
            protected void finalize() {
                // Returns the statement to Room's query pool once this callable is
                // garbage-collected.
                _statement.release();
            }
        });
    }

    @Override
    public long insert(FitHours fitHours) {
        // Room rejects this blocking call if it is made inside a suspending (coroutine)
        // transaction.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();

        long id;
        try {
            // Returns the SQLite rowid of the inserted or replacing row.
            id = this.insertionAdapter.insertAndReturnId(fitHours);
            // Without this mark, endTransaction rolls the insert back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return id;
    }

    @Override
    public Single<FitHours> getByOrderAndDate(final int order, String date) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM FitHours WHERE hourOrder =? AND date =?", 2);
        _statement.bindLong(1, order);
        // A null date binds NULL; since date = NULL is never true in SQL, such a lookup finds no
        // row and fails as described below.
        if (date == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, date);
        }

        return RxRoom.createSingle(new Callable<FitHours>() {
            @Override
            public FitHours call() throws Exception {
                Cursor _cursor = DBUtil.query(database, _statement, false, null);

                FitHours _result;
                try {
                    int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                    int _cursorIndexOfHourOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "hourOrder");
                    int _cursorIndexOfHourMaster = CursorUtil.getColumnIndexOrThrow(_cursor, "hourMaster");
                    int _cursorIndexOfFit = CursorUtil.getColumnIndexOrThrow(_cursor, "fit");
                    // Only the first matching row is used; any further matches are ignored.
                    if (_cursor.moveToFirst()) {
                        String _tmpDate = _cursor.getString(_cursorIndexOfDate);
                        int _tmpHourOrder = _cursor.getInt(_cursorIndexOfHourOrder);
                        int _tmpMaster = _cursor.getInt(_cursorIndexOfHourMaster);
                        boolean _tmpFit = _cursor.getInt(_cursorIndexOfFit) != 0;
                        _result = new FitHours(_tmpDate, _tmpHourOrder, _tmpMaster, _tmpFit);
                    } else {
                        _result = null;
                    }

                    if (_result != null) {
                        return _result;
                    } else {
                        // An empty result surfaces as an error on the Single rather than as a null
                        // value, because RxJava Singles cannot emit null.
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
