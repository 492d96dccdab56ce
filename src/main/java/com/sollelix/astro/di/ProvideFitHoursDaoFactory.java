/*
 * Provider of the FitHours DAO. It pulls the database from a supplied provider and passes it to
 * the module, so whether the DAO is shared depends on how that database provider caches.
 */
package com.sollelix.astro.di;

import com.sollelix.astro.data.persistence.articles.AstroDb;
import com.sollelix.astro.data.persistence.hours.FitHoursDao;

public final class ProvideFitHoursDaoFactory implements javax.inject.Provider<FitHoursDao> {

    private final AppModule module;

    /**
     * Kept as a provider rather than a database, so the database is not opened until the first
     * get.
     */
    private final javax.inject.Provider<AstroDb> databaseProvider;

    public ProvideFitHoursDaoFactory(AppModule module, javax.inject.Provider<AstroDb> databaseProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
    }

    public static ProvideFitHoursDaoFactory create(AppModule module, javax.inject.Provider<AstroDb> databaseProvider) {
        return new ProvideFitHoursDaoFactory(module, databaseProvider);
    }

    public static FitHoursDao provideFitHoursDao(AppModule instance, AstroDb database) {
        FitHoursDao dao = instance.provideFitHoursDao(database);
        dagger.internal.Preconditions.checkNotNullFromProvides(dao);
        // Throws NullPointerException if the module returned null, so callers never receive a null
        // DAO.
        return (FitHoursDao) dao;
    }

    @Override
    public FitHoursDao get() {
        // Each call fetches the database again; with the cached provider from DaggerAppComponent,
        // this is the same database every time.
        return provideFitHoursDao(this.module, this.databaseProvider.get());
    }
}
