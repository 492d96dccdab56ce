// FeedFetcher is the name ArticleSyncScheduler gives DefaultArticleService (the RSS fetcher).
package com.sollelix.astro.domain.mapping

/**
 * Same class, not a wrapper: both names can be used in place of each other.
 */
typealias FeedFetcher = DefaultArticleService
