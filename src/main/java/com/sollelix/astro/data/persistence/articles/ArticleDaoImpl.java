/*
 * Stores FeedItem rows in the SQLite Article table through Room. The constructor builds a reusable
 * insert adapter and a shared delete statement once, and each write runs them inside its own
 * transaction. Reads return an RxJava Observable that re-runs the ordered SELECT whenever Room
 * reports that the Article table changed, and each cursor row becomes a new FeedItem. Columns are
 * bound and read by position in the insert and by name in the read, so a column change must be
 * mirrored in both places and in the table.
 */
package com.sollelix.astro.data.persistence.articles;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;

import com.sollelix.astro.feed.FeedItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ArticleDaoImpl implements ArticleDao {
    /**
     * Owns the transactions and supplies the connection for every statement in this class.
     */
    private final  RoomDatabase __db;

    /**
     * Compiled once, then reused for every row inserted through insertArticles.
     */
    private final  androidx.room.EntityInsertionAdapter<FeedItem> __insertionAdapterOfFeedItem;

    /**
     * Handed out by acquire, so each acquire must be paired with a release before the statement
     * can be reused.
     */
    private final  SharedSQLiteStatement __preparedStmtOfDeleteArticlesOlderThan;

    public ArticleDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFeedItem = new androidx.room.EntityInsertionAdapter<FeedItem>(__db) {
            @Override
            public String createQuery() {
                // OR IGNORE skips a row whose articleLink, the primary key, already exists and
                // keeps the stored row, so saving a refetched feed neither overwrites nor throws.
                return "INSERT OR IGNORE INTO `Article` (`articleLink`,`title`,`articleAbstract`,`description`,`imageUrl`,`author`,`pubDateTimeStamp`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final androidx.sqlite.db.SupportSQLiteStatement stmt, final FeedItem value) {
                // Placeholders are 1-based and follow the column list in the query above, and a
                // null string is bound as SQL NULL.
                if (value.getArticleLink() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getArticleLink());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDescription());
                }
                if (value.getSummary() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getSummary());
                }
                if (value.getImageUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getImageUrl());
                }
                if (value.getAuthor() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getAuthor());
                }
                // pubDate is a primitive long, so it is always bound and always meets the NOT NULL
                // column; deleteArticlesOlderThan compares its cutoff against this value.
                stmt.bindLong(7, value.getPubDate());
            }
        };
        this.__preparedStmtOfDeleteArticlesOlderThan = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM Article WHERE pubDateTimeStamp < ? ";
                return _query;
            }
        };
    }

    @Override
    public void insertArticles(final List<FeedItem> articles) {
        // Room throws here if a suspending transaction is active, because this blocking path must
        // not run inside one.
        __db.assertNotSuspendingTransaction();
        // One transaction covers the whole list, so an exception on any row rolls back the rows
        // before it, and the batch commits once rather than once per row.
        __db.beginTransaction();
        try {
            __insertionAdapterOfFeedItem.insert(articles);
            __db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran; an exception skips that
            // call and the batch is rolled back.
            __db.endTransaction();
        }
    }

    @Override
    public void deleteArticlesOlderThan(final long cutOffDate) {
        __db.assertNotSuspendingTransaction();
        // The compiled statement is shared across calls and gets its argument before the
        // transaction opens.
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteArticlesOlderThan.acquire();
        // Only rows strictly older than the cutoff are deleted: with a cutoff of 1000, a row
        // stamped 999 is removed and one stamped 1000 stays.
        _stmt.bindLong(1, cutOffDate);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The statement is released after the transaction ends, even on failure, so it is
            // never left held.
            __preparedStmtOfDeleteArticlesOlderThan.release(_stmt);
        }
    }

    @Override
    public io.reactivex.Observable<List<FeedItem>> getAllArticles() {
        // Newest first, so larger pubDateTimeStamp values come earlier in the list.
        final String _sql = "SELECT * FROM Article ORDER BY pubDateTimeStamp DESC";
        // The query takes no arguments; it lives as long as the Observable and is released in
        // finalize below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Emits once on subscribe and again each time the Article table is invalidated, so inserts
        // and deletes made above push a fresh list to subscribers; false means the query does not
        // run inside a transaction.
        return RxRoom.createObservable(__db, false, new String[]{"Article"}, new Callable<List<FeedItem>>() {
            @Override
            public List<FeedItem> call() throws Exception {
                // The cursor is closed in the finally block even if mapping a row throws.
                final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
                try {
                    // Columns are found by name, so the column order of SELECT * does not matter,
                    // and a missing column throws instead of reading the wrong data.
                    final int _cursorIndexOfArticleLink = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "articleLink");
                    final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfArticleAbstract = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "articleAbstract");
                    final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfImageUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
                    final int _cursorIndexOfAuthor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "author");
                    final int _cursorIndexOfPubDateTimeStamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pubDateTimeStamp");
                    // The list is sized to the row count; an empty table gives an empty list, not
                    // null.
                    final List<FeedItem> _result = new ArrayList<FeedItem>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _tmpArticleLink;
                        _tmpArticleLink = _cursor.getString(_cursorIndexOfArticleLink);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpArticleAbstract;
                        _tmpArticleAbstract = _cursor.getString(_cursorIndexOfArticleAbstract);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        final String _tmpImageUrl;
                        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                        final String _tmpAuthor;
                        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
                        final long _tmpPubDate;
                        // The timestamp column is NOT NULL, while the nullable text columns above
                        // come back as null strings.
                        _tmpPubDate = _cursor.getLong(_cursorIndexOfPubDateTimeStamp);
                        // Values are passed in the Article column order, which must match the
                        // FeedItem constructor's parameter order.
                        _result.add(new FeedItem(_tmpArticleLink,_tmpTitle,_tmpArticleAbstract,_tmpDescription,_tmpImageUrl,_tmpAuthor,_tmpPubDate));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the pooled query object once the callable is garbage collected, because
                // the Observable may run it many times before then.
                _statement.release();
            }
        });
    }
}
