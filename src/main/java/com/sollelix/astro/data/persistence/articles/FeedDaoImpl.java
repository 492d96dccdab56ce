/*
 * Stores Feed rows in the Feed table and exposes them as an Observable list. The constructor
 * prepares an insert adapter that every insertFeed call reuses, and each call writes one row
 * inside its own transaction. getAllFeeds re-runs its SELECT each time Room reports a change to
 * Feed, so an insert pushes a new list to subscribers.
 */
package com.sollelix.astro.data.persistence.articles;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import com.sollelix.astro.feed.Feed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class FeedDaoImpl implements FeedDao {
    private final  RoomDatabase __db;

    /**
     * Compiled once; it binds four columns in the order listed in its query.
     */
    private final  androidx.room.EntityInsertionAdapter<Feed> __insertionAdapterOfFeed;

    public FeedDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFeed = new androidx.room.EntityInsertionAdapter<Feed>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means that saving a feed whose feedUrl already exists overwrites its
                // name, language code and logo instead of failing or being skipped.
                return "INSERT OR REPLACE INTO `Feed` (`feedUrl`,`name`,`languageCode`,`logo`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(final androidx.sqlite.db.SupportSQLiteStatement stmt, final Feed value) {
                // Placeholders are 1-based in column order and null strings become SQL NULL;
                // callers must give a non-null feedUrl because the key column is NOT NULL.
                if (value.getFeedUrl() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getFeedUrl());
                }
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getLanguageCode() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getLanguageCode());
                }
                if (value.getLogo() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getLogo());
                }
            }
        };
        new androidx.room.EntityDeletionOrUpdateAdapter<Feed>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Feed` WHERE `feedUrl` = ?";
            }

            @Override
            public void bind(final androidx.sqlite.db.SupportSQLiteStatement stmt, final Feed value) {
                if (value.getFeedUrl() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getFeedUrl());
                }
            }
        };
    }

    @Override
    public void insertFeed(final Feed items) {
        // Throws if a suspending transaction is active on this database.
        __db.assertNotSuspendingTransaction();
        // The insert runs in a transaction, so an exception leaves the table unchanged and
        // endTransaction below rolls it back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfFeed.insert(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public io.reactivex.Observable<List<Feed>> getAllFeeds() {
        // There is no ORDER BY, so the list order is whatever SQLite returns and cannot be relied
        // on.
        final String _sql = "SELECT * FROM Feed";
        // The query takes no arguments; it is held until the callable is collected.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Emits once on subscribe and after each invalidation of the Feed table; false runs the
        // read outside a transaction.
        return RxRoom.createObservable(__db, false, new String[]{"Feed"}, new Callable<List<Feed>>() {
            @Override
            public List<Feed> call() throws Exception {
                // The cursor is closed in the finally block even when mapping throws.
                final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
                try {
                    // Columns are found by name, and a missing column throws rather than reading
                    // the wrong data.
                    final int _cursorIndexOfFeedUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "feedUrl");
                    final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfLanguageCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "languageCode");
                    final int _cursorIndexOfLogo = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
                    // An empty table gives an empty list.
                    final List<Feed> _result = new ArrayList<Feed>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _tmpFeedUrl;
                        _tmpFeedUrl = _cursor.getString(_cursorIndexOfFeedUrl);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final String _tmpLanguageCode;
                        _tmpLanguageCode = _cursor.getString(_cursorIndexOfLanguageCode);
                        final String _tmpLogo;
                        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
                        // Arguments follow the table's column order: url, name, language code,
                        // logo.
                        _result.add(new Feed(_tmpFeedUrl,_tmpName,_tmpLanguageCode,_tmpLogo));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the pooled query object once the callable is garbage collected.
                _statement.release();
            }
        });
    }
}
