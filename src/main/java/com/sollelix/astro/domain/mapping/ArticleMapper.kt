package com.sollelix.astro.domain.mapping

import com.sollelix.astro.feed.Feed
import com.sollelix.astro.feed.FeedItem
import l.b.f

interface ArticleMapper {
    /**
     * Turns feeds into one stream of the items gathered from all of them.
     */
    fun map(list: List<Feed>): f<List<FeedItem>>
}
