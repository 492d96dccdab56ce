package com.sollelix.astro.di;

import com.sollelix.astro.data.persistence.articles.AstroDb;
import com.sollelix.astro.alarm.AlarmDao;

/**
 * Provider for the alarm DAO, kept under its feed-named method.
 */
public final class ProvideFeedDaoFactory {

    public static AlarmDao provideFeedDao(AppModule instance, AstroDb database) {
        AlarmDao dao = instance.provideFeedDao(database);
        // A null from the module fails here at once instead of later at use.
        dagger.internal.Preconditions.checkNotNullFromProvides(dao);
        return (AlarmDao) dao;
    }

}
