/*
 * Declares saving a single Feed and observing the full list of feeds.
 */
package com.sollelix.astro.data.persistence.articles;

import com.sollelix.astro.feed.Feed;

import java.util.List;

public interface FeedDao {

    void insertFeed(Feed items);

    io.reactivex.Observable<List<Feed>> getAllFeeds();
}
