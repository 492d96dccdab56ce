/*
 * Passes feed reads and writes straight to the DAO: getArticles returns its Observable of all
 * feeds and saveArticle inserts one feed.
 */
package com.sollelix.astro.data.persistence.articles;

import com.sollelix.astro.feed.Feed;

import java.util.List;

public final class FeedRepository {

  private final FeedDao repository;

  public FeedRepository(FeedDao repository) {
    this.repository = repository;
  }

  public final io.reactivex.Observable<List<Feed>> getArticles() {
    return this.repository.getAllFeeds();
  }

  public final void saveArticle(Feed article) {
    this.repository.insertFeed(article);
  }
}
