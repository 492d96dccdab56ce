// Field setter the component calls for ArticleSyncScheduler (stands for Dagger's generated members injector).
package com.sollelix.astro.job_scheduler;

import com.sollelix.astro.data.persistence.articles.ArticleDao;
import com.sollelix.astro.data.persistence.articles.FeedDao;

public final class SyncJobMembersInjector {
    public static void injectFeedDao(ArticleSyncScheduler instance, FeedDao feedDao) {
        // Plain field write; it must run before ArticleSyncScheduler reads feedDao.
        instance.feedDao = feedDao;
    }

    public static void injectArticleDao(ArticleSyncScheduler instance, ArticleDao articleDao) {
        // Plain field write; it must run before articleDao is read.
        instance.articleDao = articleDao;
    }
}
