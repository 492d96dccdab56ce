package com.sollelix.astro.di;

import com.sollelix.astro.data.persistence.articles.AstroDb;
import com.sollelix.astro.data.persistence.articles.FeedDao;

/**
 * Gives out the feed DAO under the article-store name.
 */
public final class ProvideArticleStoreFactory {

    public static FeedDao provideArticleStore(AppModule instance, AstroDb database) {
        FeedDao dao = instance.provideArticleStore(database);
        // Fails fast if the module returns null.
        dagger.internal.Preconditions.checkNotNullFromProvides(dao);
        return (FeedDao) dao;
    }

}
