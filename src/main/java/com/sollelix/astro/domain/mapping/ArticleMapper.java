/*
 * Contract that maps a list of Feed values to an Observable emitting FeedItem lists.
 */
package com.sollelix.astro.domain.mapping;

import java.util.List;

import com.sollelix.astro.feed.Feed;
import com.sollelix.astro.feed.FeedItem;

import io.reactivex.Observable;

public interface ArticleMapper {

    Observable<List<FeedItem>> map(List<Feed> feed);

}
