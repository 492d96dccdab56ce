package com.sollelix.astro.data.persistence.articles;

import android.database.Cursor;

import androidx.room.k_2;
import androidx.room.n_2;
import androidx.room.p_2;

import com.sollelix.astro.feed.Feed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class FeedDaoImpl implements FeedDao {
    private final  k_2 __db;

    private final  androidx.room.d<Feed> __insertionAdapterOfFeed;

    public FeedDaoImpl(final k_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfFeed = new androidx.room.d<Feed>(__db) {
            @Override
            public String d() {
                // INSERT OR REPLACE: a feed with an existing URL overwrites the stored row.
                return "INSERT OR REPLACE INTO `Feed` (`feedUrl`,`name`,`languageCode`,`logo`) VALUES (?,?,?,?)";
            }

            @Override
            public void g(final i.q.a.f stmt, final Feed value) {
                if (value.getFeedUrl() == null) {
                    stmt.d0(1);
                } else {
                    stmt.p(1, value.getFeedUrl());
                }
                if (value.getName() == null) {
                    stmt.d0(2);
                } else {
                    stmt.p(2, value.getName());
                }
                if (value.getLanguageCode() == null) {
                    stmt.d0(3);
                } else {
                    stmt.p(3, value.getLanguageCode());
                }
                if (value.getLogo() == null) {
                    stmt.d0(4);
                } else {
                    stmt.p(4, value.getLogo());
                }
            }
        };
        // Builds a delete-by-URL adapter but keeps no reference to it.
        new androidx.room.c<Feed>(__db) {
            @Override
            public String d() {
                return "DELETE FROM `Feed` WHERE `feedUrl` = ?";
            }

            @Override
            public void g(final i.q.a.f stmt, final Feed value) {
                if (value.getFeedUrl() == null) {
                    stmt.d0(1);
                } else {
                    stmt.p(1, value.getFeedUrl());
                }
            }
        };
    }

    @Override
    public void insertFeed(final Feed items) {
        __db.b();
        __db.c();
        try {
            // Writes the single feed inside its own transaction.
            __insertionAdapterOfFeed.i(items);
            __db.t();
        } finally {
            __db.g();
        }
    }

    @Override
    public l.b.f<List<Feed>> getAllFeeds() {
        // No ORDER BY, so feeds come back in whatever order SQLite returns them.
        final String _sql = "SELECT * FROM Feed";
        final n_2 _statement = n_2.d(_sql, 0);
        // Emits again after any write to the Feed table.
        return p_2.a(__db, false, new String[]{"Feed"}, new Callable<List<Feed>>() {
            @Override
            public List<Feed> call() throws Exception {
                final Cursor _cursor = androidx.room.v.c.c(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfFeedUrl = androidx.room.v.b.b(_cursor, "feedUrl");
                    final int _cursorIndexOfName = androidx.room.v.b.b(_cursor, "name");
                    final int _cursorIndexOfLanguageCode = androidx.room.v.b.b(_cursor, "languageCode");
                    final int _cursorIndexOfLogo = androidx.room.v.b.b(_cursor, "logo");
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
                        _result.add(new Feed(_tmpFeedUrl,_tmpName,_tmpLanguageCode,_tmpLogo));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.k();
            }
        });
    }
}
