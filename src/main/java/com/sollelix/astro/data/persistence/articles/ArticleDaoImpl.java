package com.sollelix.astro.data.persistence.articles;

import android.database.Cursor;

import androidx.room.k_2;
import androidx.room.n_2;
import androidx.room.p_2;
import androidx.room.s_2;

import com.sollelix.astro.feed.FeedItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Article table access: batch inserts, an observable newest-first list, and age-based deletion.
 */
public final class ArticleDaoImpl implements ArticleDao {
    private final  k_2 __db;

    private final  androidx.room.d<FeedItem> __insertionAdapterOfFeedItem;

    private final  s_2 __preparedStmtOfDeleteArticlesOlderThan;

    public ArticleDaoImpl(final k_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfFeedItem = new androidx.room.d<FeedItem>(__db) {
            @Override
            public String d() {
                // INSERT OR IGNORE keeps the first stored copy of each link, so a refetched
                // article never overwrites the saved row.
                return "INSERT OR IGNORE INTO `Article` (`articleLink`,`title`,`articleAbstract`,`description`,`imageUrl`,`author`,`pubDateTimeStamp`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void g(final i.q.a.f stmt, final FeedItem value) {
                // Bind slots are 1-based and follow the column order of the INSERT; null fields
                // are bound as SQL NULL.
                if (value.getArticleLink() == null) {
                    stmt.d0(1);
                } else {
                    stmt.p(1, value.getArticleLink());
                }
                if (value.getTitle() == null) {
                    stmt.d0(2);
                } else {
                    stmt.p(2, value.getTitle());
                }
                if (value.getArticleAbstract() == null) {
                    stmt.d0(3);
                } else {
                    stmt.p(3, value.getArticleAbstract());
                }
                if (value.getDescription() == null) {
                    stmt.d0(4);
                } else {
                    stmt.p(4, value.getDescription());
                }
                if (value.getImageUrl() == null) {
                    stmt.d0(5);
                } else {
                    stmt.p(5, value.getImageUrl());
                }
                if (value.getAuthor() == null) {
                    stmt.d0(6);
                } else {
                    stmt.p(6, value.getAuthor());
                }
                // The timestamp is a primitive and is bound without a null check.
                stmt.G(7, value.getPubDateTimeStamp());
            }
        };
        this.__preparedStmtOfDeleteArticlesOlderThan = new s_2(__db) {
            @Override
            public String d() {
                final String _query = "DELETE FROM Article WHERE pubDateTimeStamp < ? ";
                return _query;
            }
        };
    }

    @Override
    public void insertArticles(final List<FeedItem> articles) {
        // Checks first, then opens the transaction, so the whole list is written as one unit.
        __db.b();
        __db.c();
        try {
            __insertionAdapterOfFeedItem.h(articles);
            // Marks the transaction successful; if an insert throws, the finally block ends it
            // without commit and nothing is saved.
            __db.t();
        } finally {
            __db.g();
        }
    }

    @Override
    public void deleteArticlesOlderThan(final long cutOffDate) {
        __db.b();
        // The reused statement is taken before the transaction and handed back in finally, even
        // when the delete fails.
        final i.q.a.f _stmt = __preparedStmtOfDeleteArticlesOlderThan.a();
        _stmt.G(1, cutOffDate);
        __db.c();
        try {
            _stmt.r();
            __db.t();
        } finally {
            __db.g();
            __preparedStmtOfDeleteArticlesOlderThan.f(_stmt);
        }
    }

    @Override
    public l.b.f<List<FeedItem>> getAllArticles() {
        // Newest first; ties on the timestamp come back in no fixed order.
        final String _sql = "SELECT * FROM Article ORDER BY pubDateTimeStamp DESC";
        final n_2 _statement = n_2.d(_sql, 0);
        // Re-runs the query whenever the Article table changes and emits the new list.
        return p_2.a(__db, false, new String[]{"Article"}, new Callable<List<FeedItem>>() {
            @Override
            public List<FeedItem> call() throws Exception {
                final Cursor _cursor = androidx.room.v.c.c(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfArticleLink = androidx.room.v.b.b(_cursor, "articleLink");
                    final int _cursorIndexOfTitle = androidx.room.v.b.b(_cursor, "title");
                    final int _cursorIndexOfArticleAbstract = androidx.room.v.b.b(_cursor, "articleAbstract");
                    final int _cursorIndexOfDescription = androidx.room.v.b.b(_cursor, "description");
                    final int _cursorIndexOfImageUrl = androidx.room.v.b.b(_cursor, "imageUrl");
                    final int _cursorIndexOfAuthor = androidx.room.v.b.b(_cursor, "author");
                    final int _cursorIndexOfPubDateTimeStamp = androidx.room.v.b.b(_cursor, "pubDateTimeStamp");
                    // Sized from the row count; an empty table gives an empty list, never null.
                    final List<FeedItem> _result = new ArrayList<FeedItem>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _tmpArticleLink;
                        _tmpArticleLink = _cursor.getString(_cursorIndexOfArticleLink);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpSubtitle;
                        _tmpSubtitle = _cursor.getString(_cursorIndexOfArticleAbstract);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        final String _tmpImageUrl;
                        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                        final String _tmpAuthor;
                        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
                        final long _tmpPubDate;
                        _tmpPubDate = _cursor.getLong(_cursorIndexOfPubDateTimeStamp);
                        _result.add(new FeedItem(_tmpArticleLink,_tmpTitle,_tmpSubtitle,_tmpDescription,_tmpImageUrl,_tmpAuthor,_tmpPubDate));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The query is released only when this callable is garbage collected.
            @Override
            protected void finalize() {
                _statement.k();
            }
        });
    }
}
