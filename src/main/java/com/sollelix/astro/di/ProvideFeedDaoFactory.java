/*
 * Static helper that obtains the feed DAO from the module.
 */
package com.sollelix.astro.di;

import com.sollelix.astro.data.persistence.articles.AstroDb;
import com.sollelix.astro.data.persistence.articles.FeedDao;

/**
 * Gives out the feed DAO.
 */
public final class ProvideFeedDaoFactory {

    public static FeedDao provideFeedDao(AppModule instance, AstroDb database) {
        FeedDao dao = instance.provideFeedDao(database);
        // Throws NullPointerException if the module returned null, so callers never receive a null
        // DAO.
        dagger.internal.Preconditions.checkNotNullFromProvides(dao);
        return dao;
    }

}
