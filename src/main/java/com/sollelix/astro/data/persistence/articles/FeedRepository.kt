// FeedRepository is the name ArticleSyncScheduler gives ArticleRepository2 (the same feed store).
package com.sollelix.astro.data.persistence.articles

typealias FeedRepository = ArticleRepository2
