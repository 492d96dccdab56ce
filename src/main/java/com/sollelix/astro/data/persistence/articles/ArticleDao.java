/*
 * Declares how feed articles held as FeedItem rows are stored, observed and deleted by age.
 */
package com.sollelix.astro.data.persistence.articles;

import com.sollelix.astro.feed.FeedItem;

import java.util.List;

public interface ArticleDao {

    void insertArticles(List<FeedItem> articles);

    io.reactivex.Observable<List<FeedItem>> getAllArticles();

    void deleteArticlesOlderThan(long cutOffDate);
}
