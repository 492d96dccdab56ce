package com.sollelix.astro.di;

import com.sollelix.astro.data.persistence.articles.AstroDb;
import com.sollelix.astro.data.persistence.articles.FeedDao;

/**
 * Gives out the feed DAO under the article-store name.
 */
public final class ProvideArticleStoreFactory implements m.a.a<FeedDao> {

    public static FeedDao provideArticleStore(AppModule instance, AstroDb database) {
        FeedDao dao = instance.provideArticleStore(database);
        // Fails fast if the module returns null.
        k.a.b.c(dao);
        return (FeedDao) dao;
    }

}
