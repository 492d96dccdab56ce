/*
 * Maps AlarmConfig objects to and from rows of the SQLite table Alarm through Room. The
 * constructor builds three write adapters once: insert-or-replace, delete by id and update by id,
 * and each write method wraps its adapter call in a transaction. Every read builds a fresh query
 * and copies each column into a new AlarmConfig. Booleans pass through Integer, and the calendar,
 * weekday list and difficulty pass through the three converter fields that the writes also use.
 * Two reads return LiveData that re-runs the query when the Alarm table changes, and two return an
 * RxJava Single that runs it once per subscription.
 */
package com.sollelix.astro.alarm;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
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

import io.reactivex.Single;

/**
 * Column order ties the bind methods to their SQL strings: position n in a bind fills the n-th ?
 * of its query. The readers look columns up by name instead, so a renamed column must change in
 * every SQL text and every getColumnIndexOrThrow call together.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AlarmDaoImpl implements AlarmDao {
    // The Room database that runs every query and transaction in this DAO; it also supplies the
    // invalidation tracker behind the LiveData reads.
    private final RoomDatabase __db;

    // Runs the INSERT OR REPLACE statement for insert(); it is kept for the DAO's lifetime, so
    // every insert goes through this one adapter.
    private final EntityInsertionAdapter<AlarmConfig> __insertionAdapterOfAlarmConfig;

    // Turns the Calendar time into a long for column alarmTimeCal and back again; the write
    // adapters and every read share it.
    private final CalendarConverter calendarConverter = new CalendarConverter();

    // Turns the weekday list into JSON text for column days and back again.
    private final ArrayListConverter listConverter = new ArrayListConverter();

    // Turns the difficulty into JSON text for column difficulty and back again.
    private final DifficultyConverter difficultyConverter = new DifficultyConverter();

    // Runs the DELETE by id for delete().
    private final EntityDeletionOrUpdateAdapter<AlarmConfig> __deletionAdapterOfAlarmConfig;

    // Runs the full-row UPDATE for update(); its bind fills the SET columns first and then the
    // WHERE id.
    private final EntityDeletionOrUpdateAdapter<AlarmConfig> __updateAdapterOfAlarmConfig;

    // All three adapters capture the same database, so the statements they run belong to the
    // transactions that insert, delete and update open on it.
    public AlarmDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // The subclass supplies only the SQL text and the per-object binding; the base adapter
        // binds and executes the statement once per object passed to insert.
        this.__insertionAdapterOfAlarmConfig = new EntityInsertionAdapter<AlarmConfig>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 to the table as NULL instead of 0, which leaves
                // the choice of key to the table's definition. Because of OR REPLACE, any other id
                // that already exists is overwritten wholesale. For example, inserting id 7 twice
                // leaves one row that holds the second object's values.
                return "INSERT OR REPLACE INTO `Alarm` (`id`,`alarmActive`,`alarmTime`,`alarmTimeCal`,`days`,`alarmTonePath`,`vibrate`,`alarmName`,`difficulty`,`everyChoice`,`dayNightChoice`,`notifyPeriodChoice`,`hourMasterChoice`,`dayMasterChoice`,`notificationType`,`notificationTypeAlarm`,`notificationHour`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Binds the 17 values in the order of the column list above, matched by position.
            // Column 3 `alarmTime` gets getLabel(), column 8 `alarmName` gets
            // getAlarmWindowText(), and columns 10 to 17 get occurrence, scope, offset, interval,
            // period, kind, type and notification hour.
            @Override
            public void bind(SupportSQLiteStatement stmt, AlarmConfig value) {
                // Column 1 is `id`, filled from getId(); the delete and update adapters and
                // all reads use the same pairing.
                stmt.bindLong(1, value.getId());
                // The nullable Boolean goes through an Integer so that all three states survive:
                // true binds 1, false binds 0 and null binds SQL NULL.
                final Integer _tmp;
                if (value.getEnabled() == null) {
                    _tmp = null;
                } else {
                    _tmp = value.getEnabled() ? 1 : 0;
                }
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, _tmp);
                }
                if (value.getLabel() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getLabel());
                }
                // The converter's result goes straight to bindLong with no NULL branch, unlike the
                // nullable columns, and the readers take it back with getLong and toCalendar.
                stmt.bindLong(4, calendarConverter.toMillis(value.getTime()));
                // The weekday list is stored as JSON text; the NULL branch below runs only when
                // the converter itself returns null.
                final String _tmp_1 = listConverter.toJson(value.getDays());
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp_1);
                }
                // A null ringtone URI is written as an empty string rather than NULL, so a reader
                // gets back an empty string for an alarm saved without one.
                if (value.getRingtoneUri() == null) {
                    stmt.bindString(6, "");
                } else {
                    stmt.bindString(6, value.getRingtoneUri());
                }
                final Integer _tmp_2;
                if (value.getVibrate() == null) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = value.getVibrate() ? 1 : 0;
                }
                if (_tmp_2 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, _tmp_2);
                }
                if (value.getAlarmWindowText() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getAlarmWindowText());
                }
                // Difficulty follows the same JSON-or-NULL pattern as the weekday list, through
                // its own converter.
                final String _tmp_3 = difficultyConverter.toJson(value.getDifficulty());
                if (_tmp_3 == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, _tmp_3);
                }
                // These getters feed bindLong directly with no null branch, and the readers take
                // them back with getInt as plain numbers.
                stmt.bindLong(10, value.getOccurrence());
                stmt.bindLong(11, value.getScope());
                // Offset is the only text value among columns 10 to 17. Like the ringtone URI, a
                // null offset becomes an empty string, and readers take it back with getString.
                if (value.getOffset() == null) {
                    stmt.bindString(12, "");
                } else {
                    stmt.bindString(12, value.getOffset());
                }
                stmt.bindLong(13, value.getInterval());
                stmt.bindLong(14, value.getPeriod());
                stmt.bindLong(15, value.getKind());
                stmt.bindLong(16, value.getType());
                // Column 17 is the last placeholder in the VALUES list. Adding a column means
                // adding its name, a ?, and a bind at the matching position here and in the update
                // adapter.
                stmt.bindLong(17, value.getNotificationHour());
            }
        };
        // Deletion matches on `id` only, so just the getId() value of the passed object
        // matters.
        this.__deletionAdapterOfAlarmConfig = new EntityDeletionOrUpdateAdapter<AlarmConfig>(__db) {
            @Override
            public String createQuery() {
                // An id with no matching row deletes nothing and raises no error.
                return "DELETE FROM `Alarm` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AlarmConfig value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfAlarmConfig = new EntityDeletionOrUpdateAdapter<AlarmConfig>(__db) {
            @Override
            public String createQuery() {
                // The id appears twice, once in SET and once in WHERE, and both come from getId(),
                // so this path never changes a row's key. An id with no row updates nothing.
                return "UPDATE OR ABORT `Alarm` SET `id` = ?,`alarmActive` = ?,`alarmTime` = ?,`alarmTimeCal` = ?,`days` = ?,`alarmTonePath` = ?,`vibrate` = ?,`alarmName` = ?,`difficulty` = ?,`everyChoice` = ?,`dayNightChoice` = ?,`notifyPeriodChoice` = ?,`hourMasterChoice` = ?,`dayMasterChoice` = ?,`notificationType` = ?,`notificationTypeAlarm` = ?,`notificationHour` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AlarmConfig value) {
                // Positions 1 to 17 repeat the insert binding exactly, so a change to one bind
                // method must also be made in the other.
                stmt.bindLong(1, value.getId());
                final Integer _tmp;
                if (value.getEnabled() == null) {
                    _tmp = null;
                } else {
                    _tmp = value.getEnabled() ? 1 : 0;
                }
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, _tmp);
                }
                if (value.getLabel() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getLabel());
                }
                stmt.bindLong(4, calendarConverter.toMillis(value.getTime()));
                final String _tmp_1 = listConverter.toJson(value.getDays());
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp_1);
                }
                if (value.getRingtoneUri() == null) {
                    stmt.bindString(6, "");
                } else {
                    stmt.bindString(6, value.getRingtoneUri());
                }
                final Integer _tmp_2;
                if (value.getVibrate() == null) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = value.getVibrate() ? 1 : 0;
                }
                if (_tmp_2 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, _tmp_2);
                }
                if (value.getAlarmWindowText() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getAlarmWindowText());
                }
                final String _tmp_3 = difficultyConverter.toJson(value.getDifficulty());
                if (_tmp_3 == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, _tmp_3);
                }
                stmt.bindLong(10, value.getOccurrence());
                stmt.bindLong(11, value.getScope());
                if (value.getOffset() == null) {
                    stmt.bindString(12, "");
                } else {
                    stmt.bindString(12, value.getOffset());
                }
                stmt.bindLong(13, value.getInterval());
                stmt.bindLong(14, value.getPeriod());
                stmt.bindLong(15, value.getKind());
                stmt.bindLong(16, value.getType());
                stmt.bindLong(17, value.getNotificationHour());
                // Parameter 18 is the WHERE id. For id 7 the statement becomes SET `id` = 7, ...
                // WHERE `id` = 7.
                stmt.bindLong(18, value.getId());
            }
        };
    }
    
    // Returns LiveData that holds the alarm with this id, or null when no row has it. Unlike
    // findById, it does not signal an error for a missing row.
    @Override
    public LiveData<AlarmConfig> observeById(int alarmId) {
        // Selects all columns, so the readers below depend on column names, not on the columns'
        // order in the table.
        final String _sql = "SELECT * FROM Alarm WHERE id =?";
        // Acquires a pooled query with one argument slot and binds the id once; every re-run of
        // call() below reuses this same bound query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, alarmId);
        // The invalidation tracker re-runs call() whenever the Alarm table is written, on Room's
        // query executor. The false flag means the query runs outside a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"Alarm"}, false, new Callable<AlarmConfig>() {
            @Override
            public AlarmConfig call() {
                // false skips copying the cursor into memory and null passes no cancellation
                // signal. The finally block closes the cursor even when a column lookup throws.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Each getColumnIndexOrThrow throws if SELECT * no longer yields a column by
                    // that name, so a renamed column fails here instead of reading the wrong data.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfAlarmActive = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmActive");
                    final int _cursorIndexOfAlarmTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmTime");
                    final int _cursorIndexOfTimeCalendar = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmTimeCal");
                    final int _cursorIndexOfDaysToWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "days");
                    final int _cursorIndexOfAlarmTone = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmTonePath");
                    final int _cursorIndexOfVibrate = CursorUtil.getColumnIndexOrThrow(_cursor, "vibrate");
                    final int _cursorIndexOfNotificationName = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmName");
                    final int _cursorIndexOfDifficulty = CursorUtil.getColumnIndexOrThrow(_cursor, "difficulty");
                    final int _cursorIndexOfEveryChoice = CursorUtil.getColumnIndexOrThrow(_cursor, "everyChoice");
                    final int _cursorIndexOfDayNightChoice = CursorUtil.getColumnIndexOrThrow(_cursor, "dayNightChoice");
                    final int _cursorIndexOfNotifyPeriodChoice = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyPeriodChoice");
                    final int _cursorIndexOfHourMasterChoice = CursorUtil.getColumnIndexOrThrow(_cursor, "hourMasterChoice");
                    final int _cursorIndexOfDayMasterChoice = CursorUtil.getColumnIndexOrThrow(_cursor, "dayMasterChoice");
                    final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationType");
                    final int _cursorIndexOfNotificationTypeAlarm = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationTypeAlarm");
                    final int _cursorIndexOfNotificationHour = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationHour");
                    final AlarmConfig _result;
                    // Only the first row is read; any later rows are ignored, and an empty cursor
                    // yields null.
                    if(_cursor.moveToFirst()) {
                        _result = new AlarmConfig();
                        // The key is read back with getInt, while the bind methods write it with
                        // bindLong.
                        _result.setId(_cursor.getInt(_cursorIndexOfId));
                        final Integer _tmp;
                        if (_cursor.isNull(_cursorIndexOfAlarmActive)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(_cursorIndexOfAlarmActive);
                        }
                        // Reverses the write mapping: NULL stays null, 0 becomes false, and any
                        // other value, such as 1 or 5, becomes true.
                        _result.setEnabled(_tmp == null ? null : _tmp != 0);
                        final String _tmp_1;
                        // Column `alarmTime` is read with getString into the label, matching where
                        // the bind methods put getLabel().
                        _tmp_1 = _cursor.getString(_cursorIndexOfAlarmTime);
                        _result.setLabel(_tmp_1);
                        final long _tmp_2;
                        _tmp_2 = _cursor.getLong(_cursorIndexOfTimeCalendar);
                        // The stored long goes back through the same converter that produced it on
                        // write.
                        _result.setTime(calendarConverter.toCalendar(_tmp_2));
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfDaysToWeek);
                        // The JSON text of column days goes back through the list converter; a
                        // NULL column reaches the converter as a null string.
                        _result.setDays(listConverter.fromJson(_tmp_3));
                        final String _tmp_4;
                        _tmp_4 = _cursor.getString(_cursorIndexOfAlarmTone);
                        // The value is taken as stored, so an alarm saved with a null URI comes
                        // back with an empty string.
                        _result.setRingtoneUri(_tmp_4);
                        final Integer _tmp_5;
                        if (_cursor.isNull(_cursorIndexOfVibrate)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _cursor.getInt(_cursorIndexOfVibrate);
                        }
                        // Vibrate uses the same three-state mapping as the enabled flag.
                        _result.setVibrate(_tmp_5 == null ? null : _tmp_5 != 0);
                        final String _tmp_6;
                        _tmp_6 = _cursor.getString(_cursorIndexOfNotificationName);
                        _result.setAlarmWindowText(_tmp_6);
                        final String _tmp_7;
                        _tmp_7 = _cursor.getString(_cursorIndexOfDifficulty);
                        // The difficulty JSON goes back through its converter, and whatever it
                        // returns, including null, is set unchanged.
                        _result.setDifficulty(difficultyConverter.fromJson(_tmp_7));
                        final int _tmp_8;
                        _tmp_8 = _cursor.getInt(_cursorIndexOfEveryChoice);
                        _result.setOccurrence(_tmp_8);
                        final int _tmp_9;
                        _tmp_9 = _cursor.getInt(_cursorIndexOfDayNightChoice);
                        _result.setScope(_tmp_9);
                        final String _tmp_10;
                        _tmp_10 = _cursor.getString(_cursorIndexOfNotifyPeriodChoice);
                        // The offset column is read as a string, the only text value among the
                        // last eight fields.
                        _result.setOffset(_tmp_10);
                        final int _tmp_11;
                        _tmp_11 = _cursor.getInt(_cursorIndexOfHourMasterChoice);
                        _result.setInterval(_tmp_11);
                        final int _tmp_12;
                        _tmp_12 = _cursor.getInt(_cursorIndexOfDayMasterChoice);
                        _result.setPeriod(_tmp_12);
                        final int _tmp_13;
                        _tmp_13 = _cursor.getInt(_cursorIndexOfNotificationType);
                        _result.setKind(_tmp_13);
                        final int _tmp_14;
                        _tmp_14 = _cursor.getInt(_cursorIndexOfNotificationTypeAlarm);
                        // `notificationTypeAlarm` goes into setType, the same column that
                        // observeForGroup filters on.
                        _result.setType(_tmp_14);
                        final int _tmp_15;
                        _tmp_15 = _cursor.getInt(_cursorIndexOfNotificationHour);
                        _result.setNotificationHour(_tmp_15);
                    } else {
                        // When no row matches, observers receive null, for example after the alarm
                        // has been deleted, so they must handle it.
                        _result = null;

                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The pooled query goes back to Room's pool only when this callable is
            // garbage-collected, because the LiveData may re-run it at any time until then.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Uses the same query and row mapping as observeById, but runs once per subscription and
    // signals EmptyResultSetException instead of returning null when the id has no row.
    @Override
    public Single<AlarmConfig> findById(int alarmId) {
        final String _sql = "SELECT * FROM Alarm WHERE id =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, alarmId);
        // RxRoom.createSingle wraps call() so that it runs on whatever scheduler the subscriber
        // chooses; nothing here switches threads.
        return RxRoom.createSingle(new Callable<AlarmConfig>() {
            @Override
            public AlarmConfig call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmActive");
                    final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmTime");
                    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmTimeCal");
                    final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "days");
                    final int _cursorIndexOfRingtoneUri = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmTonePath");
                    final int _cursorIndexOfVibrate = CursorUtil.getColumnIndexOrThrow(_cursor, "vibrate");
                    final int _cursorIndexOfAlarmWindowText = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmName");
                    final int _cursorIndexOfDifficulty = CursorUtil.getColumnIndexOrThrow(_cursor, "difficulty");
                    final int _cursorIndexOfOccurrence = CursorUtil.getColumnIndexOrThrow(_cursor, "everyChoice");
                    final int _cursorIndexOfScope = CursorUtil.getColumnIndexOrThrow(_cursor, "dayNightChoice");
                    final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyPeriodChoice");
                    final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "hourMasterChoice");
                    final int _cursorIndexOfPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "dayMasterChoice");
                    final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationType");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationTypeAlarm");
                    final int _cursorIndexOfNotificationHour = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationHour");
                    final AlarmConfig _result;
                    // Only the first row is mapped, and any later rows are ignored.
                    if(_cursor.moveToFirst()) {
                        _result = new AlarmConfig();
                        _result.setId(_cursor.getInt(_cursorIndexOfId));
                        final Integer _tmp;
                        if (_cursor.isNull(_cursorIndexOfEnabled)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
                        }
                        _result.setEnabled(_tmp == null ? null : _tmp != 0);
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfLabel);
                        _result.setLabel(_tmp_1);
                        final long _tmp_2;
                        _tmp_2 = _cursor.getLong(_cursorIndexOfTime);
                        _result.setTime(calendarConverter.toCalendar(_tmp_2));
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfDays);
                        _result.setDays(listConverter.fromJson(_tmp_3));
                        final String _tmp_4;
                        _tmp_4 = _cursor.getString(_cursorIndexOfRingtoneUri);
                        _result.setRingtoneUri(_tmp_4);
                        final Integer _tmp_5;
                        if (_cursor.isNull(_cursorIndexOfVibrate)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _cursor.getInt(_cursorIndexOfVibrate);
                        }
                        _result.setVibrate(_tmp_5 == null ? null : _tmp_5 != 0);
                        final String _tmp_6;
                        _tmp_6 = _cursor.getString(_cursorIndexOfAlarmWindowText);
                        _result.setAlarmWindowText(_tmp_6);
                        final String _tmp_7;
                        _tmp_7 = _cursor.getString(_cursorIndexOfDifficulty);
                        _result.setDifficulty(difficultyConverter.fromJson(_tmp_7));
                        final int _tmp_8;
                        _tmp_8 = _cursor.getInt(_cursorIndexOfOccurrence);
                        _result.setOccurrence(_tmp_8);
                        final int _tmp_9;
                        _tmp_9 = _cursor.getInt(_cursorIndexOfScope);
                        _result.setScope(_tmp_9);
                        final String _tmp_10;
                        _tmp_10 = _cursor.getString(_cursorIndexOfOffset);
                        _result.setOffset(_tmp_10);
                        final int _tmp_11;
                        _tmp_11 = _cursor.getInt(_cursorIndexOfInterval);
                        _result.setInterval(_tmp_11);
                        final int _tmp_12;
                        _tmp_12 = _cursor.getInt(_cursorIndexOfPeriod);
                        _result.setPeriod(_tmp_12);
                        final int _tmp_13;
                        _tmp_13 = _cursor.getInt(_cursorIndexOfKind);
                        _result.setKind(_tmp_13);
                        final int _tmp_14;
                        _tmp_14 = _cursor.getInt(_cursorIndexOfType);
                        _result.setType(_tmp_14);
                        final int _tmp_15;
                        _tmp_15 = _cursor.getInt(_cursorIndexOfNotificationHour);
                        _result.setNotificationHour(_tmp_15);
                    } else {
                        _result = null;
                    }
                    // A Single needs a value, so a missing row is reported as an error
                    if (_result == null) {
                        // The error message carries the SQL text, not the bound id.
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Released on garbage collection because the Single may be subscribed again and re-run
            // the same bound query.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Returns every alarm in one list. An empty table gives an empty list rather than an error,
    // because an empty list is still a value.
    @Override
    public Single<List<AlarmConfig>> findAll() {
        final String _sql = "SELECT * FROM Alarm";
        // The query takes no arguments, so it is acquired with zero slots; it has no ORDER BY,
        // which leaves row order to SQLite.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Runs once per subscription on the subscriber's scheduler, and every run shares the same
        // argument-free query.
        return RxRoom.createSingle(new Callable<List<AlarmConfig>>() {
            @Override
            public List<AlarmConfig> call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmActive");
                    final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmTime");
                    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmTimeCal");
                    final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "days");
                    final int _cursorIndexOfRingtoneUri = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmTonePath");
                    final int _cursorIndexOfVibrate = CursorUtil.getColumnIndexOrThrow(_cursor, "vibrate");
                    final int _cursorIndexOfAlarmWindowText = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmName");
                    final int _cursorIndexOfDifficulty = CursorUtil.getColumnIndexOrThrow(_cursor, "difficulty");
                    final int _cursorIndexOfOccurrence = CursorUtil.getColumnIndexOrThrow(_cursor, "everyChoice");
                    final int _cursorIndexOfScope = CursorUtil.getColumnIndexOrThrow(_cursor, "dayNightChoice");
                    final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyPeriodChoice");
                    final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "hourMasterChoice");
                    final int _cursorIndexOfPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "dayMasterChoice");
                    final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationType");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationTypeAlarm");
                    final int _cursorIndexOfNotificationHour = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationHour");
                    // getCount() sizes the list up front; for example, three rows give a capacity
                    // of 3 and three items after the loop.
                    final List<AlarmConfig> _result = new ArrayList<AlarmConfig>(_cursor.getCount());
                    // The cursor starts before the first row, so the loop visits each row once and
                    // is skipped entirely on an empty table.
                    while(_cursor.moveToNext()) {
                        final AlarmConfig _item;
                        _item = new AlarmConfig();
                        _item.setId(_cursor.getInt(_cursorIndexOfId));
                        final Integer _tmp;
                        if (_cursor.isNull(_cursorIndexOfEnabled)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
                        }
                        _item.setEnabled(_tmp == null ? null : _tmp != 0);
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfLabel);
                        _item.setLabel(_tmp_1);
                        final long _tmp_2;
                        _tmp_2 = _cursor.getLong(_cursorIndexOfTime);
                        _item.setTime(calendarConverter.toCalendar(_tmp_2));
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfDays);
                        _item.setDays(listConverter.fromJson(_tmp_3));
                        final String _tmp_4;
                        _tmp_4 = _cursor.getString(_cursorIndexOfRingtoneUri);
                        _item.setRingtoneUri(_tmp_4);
                        final Integer _tmp_5;
                        if (_cursor.isNull(_cursorIndexOfVibrate)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _cursor.getInt(_cursorIndexOfVibrate);
                        }
                        _item.setVibrate(_tmp_5 == null ? null : _tmp_5 != 0);
                        final String _tmp_6;
                        _tmp_6 = _cursor.getString(_cursorIndexOfAlarmWindowText);
                        _item.setAlarmWindowText(_tmp_6);
                        final String _tmp_7;
                        _tmp_7 = _cursor.getString(_cursorIndexOfDifficulty);
                        _item.setDifficulty(difficultyConverter.fromJson(_tmp_7));
                        final int _tmp_8;
                        _tmp_8 = _cursor.getInt(_cursorIndexOfOccurrence);
                        _item.setOccurrence(_tmp_8);
                        final int _tmp_9;
                        _tmp_9 = _cursor.getInt(_cursorIndexOfScope);
                        _item.setScope(_tmp_9);
                        final String _tmp_10;
                        _tmp_10 = _cursor.getString(_cursorIndexOfOffset);
                        _item.setOffset(_tmp_10);
                        final int _tmp_11;
                        _tmp_11 = _cursor.getInt(_cursorIndexOfInterval);
                        _item.setInterval(_tmp_11);
                        final int _tmp_12;
                        _tmp_12 = _cursor.getInt(_cursorIndexOfPeriod);
                        _item.setPeriod(_tmp_12);
                        final int _tmp_13;
                        _tmp_13 = _cursor.getInt(_cursorIndexOfKind);
                        _item.setKind(_tmp_13);
                        final int _tmp_14;
                        _tmp_14 = _cursor.getInt(_cursorIndexOfType);
                        _item.setType(_tmp_14);
                        final int _tmp_15;
                        _tmp_15 = _cursor.getInt(_cursorIndexOfNotificationHour);
                        _item.setNotificationHour(_tmp_15);
                        // Each row becomes its own new AlarmConfig, so no object is shared between
                        // list entries.
                        _result.add(_item);
                    }
                    return _result;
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

    // Watches all alarms whose `notificationTypeAlarm` column equals group, which is the value
    // written from getType().
    @Override
    public LiveData<List<AlarmConfig>> observeForGroup(int group) {
        // Binds group to the single placeholder. For example, group 2 returns every row whose
        // `notificationTypeAlarm` is 2, in no set order.
        final String _sql = "SELECT * FROM Alarm WHERE notificationTypeAlarm =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, group);
        // Follows the same tracker pattern as observeById. The query re-runs after any write to
        // Alarm, so a write to an alarm in another group still triggers a re-query and emits a new
        // list.
        return __db.getInvalidationTracker().createLiveData(new String[]{"Alarm"}, false, new Callable<List<AlarmConfig>>() {
            @Override
            public List<AlarmConfig> call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmActive");
                    final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmTime");
                    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmTimeCal");
                    final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "days");
                    final int _cursorIndexOfRingtoneUri = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmTonePath");
                    final int _cursorIndexOfVibrate = CursorUtil.getColumnIndexOrThrow(_cursor, "vibrate");
                    final int _cursorIndexOfAlarmWindowText = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmName");
                    final int _cursorIndexOfDifficulty = CursorUtil.getColumnIndexOrThrow(_cursor, "difficulty");
                    final int _cursorIndexOfOccurrence = CursorUtil.getColumnIndexOrThrow(_cursor, "everyChoice");
                    final int _cursorIndexOfScope = CursorUtil.getColumnIndexOrThrow(_cursor, "dayNightChoice");
                    final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyPeriodChoice");
                    final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "hourMasterChoice");
                    final int _cursorIndexOfPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "dayMasterChoice");
                    final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationType");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationTypeAlarm");
                    final int _cursorIndexOfNotificationHour = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationHour");
                    // The list is built fresh on each re-run, so observers get a new list every
                    // time the table changes, and an empty one when no alarm has this group.
                    final List<AlarmConfig> _result = new ArrayList<AlarmConfig>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final AlarmConfig _item;
                        _item = new AlarmConfig();
                        _item.setId(_cursor.getInt(_cursorIndexOfId));
                        final Integer _tmp;
                        if (_cursor.isNull(_cursorIndexOfEnabled)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
                        }
                        _item.setEnabled(_tmp == null ? null : _tmp != 0);
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfLabel);
                        _item.setLabel(_tmp_1);
                        final long _tmp_2;
                        _tmp_2 = _cursor.getLong(_cursorIndexOfTime);
                        _item.setTime(calendarConverter.toCalendar(_tmp_2));
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfDays);
                        _item.setDays(listConverter.fromJson(_tmp_3));
                        final String _tmp_4;
                        _tmp_4 = _cursor.getString(_cursorIndexOfRingtoneUri);
                        _item.setRingtoneUri(_tmp_4);
                        final Integer _tmp_5;
                        if (_cursor.isNull(_cursorIndexOfVibrate)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _cursor.getInt(_cursorIndexOfVibrate);
                        }
                        _item.setVibrate(_tmp_5 == null ? null : _tmp_5 != 0);
                        final String _tmp_6;
                        _tmp_6 = _cursor.getString(_cursorIndexOfAlarmWindowText);
                        _item.setAlarmWindowText(_tmp_6);
                        final String _tmp_7;
                        _tmp_7 = _cursor.getString(_cursorIndexOfDifficulty);
                        _item.setDifficulty(difficultyConverter.fromJson(_tmp_7));
                        final int _tmp_8;
                        _tmp_8 = _cursor.getInt(_cursorIndexOfOccurrence);
                        _item.setOccurrence(_tmp_8);
                        final int _tmp_9;
                        _tmp_9 = _cursor.getInt(_cursorIndexOfScope);
                        _item.setScope(_tmp_9);
                        final String _tmp_10;
                        _tmp_10 = _cursor.getString(_cursorIndexOfOffset);
                        _item.setOffset(_tmp_10);
                        final int _tmp_11;
                        _tmp_11 = _cursor.getInt(_cursorIndexOfInterval);
                        _item.setInterval(_tmp_11);
                        final int _tmp_12;
                        _tmp_12 = _cursor.getInt(_cursorIndexOfPeriod);
                        _item.setPeriod(_tmp_12);
                        final int _tmp_13;
                        _tmp_13 = _cursor.getInt(_cursorIndexOfKind);
                        _item.setKind(_tmp_13);
                        final int _tmp_14;
                        _tmp_14 = _cursor.getInt(_cursorIndexOfType);
                        _item.setType(_tmp_14);
                        final int _tmp_15;
                        _tmp_15 = _cursor.getInt(_cursorIndexOfNotificationHour);
                        _item.setNotificationHour(_tmp_15);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Released only when the callable is collected, because the tracker may re-run it
            // until then.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Runs synchronously on the calling thread. Nothing here writes the new row's id back into the
    // object, so an object inserted with id 0 still holds 0 afterwards.
    @Override
    public void insert(AlarmConfig alarmConfig) {
        // Room's check that throws if the caller is inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfAlarmConfig.insert(alarmConfig);
            // Reached only if the statement did not throw. In that case endTransaction commits;
            // otherwise it rolls the write back.
            __db.setTransactionSuccessful();
        } finally {
            // Placed in finally so the transaction is closed even when binding or the statement
            // throws.
            __db.endTransaction();
        }
    }

    // Deletes by id inside a transaction and drops the count of deleted rows that handle()
    // returns.
    @Override
    public void delete(AlarmConfig alarmConfig) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle() binds the id and runs the DELETE once for this one object.
            __deletionAdapterOfAlarmConfig.handle(alarmConfig);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Overwrites every column of the row with this id. A constraint failure under OR ABORT throws
    // out of handle(), which skips setTransactionSuccessful, so nothing is committed.
    @Override
    public void update(AlarmConfig alarmConfig) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Binds all 18 values and runs the UPDATE once; matching zero rows is not an error.
            __updateAdapterOfAlarmConfig.handle(alarmConfig);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
