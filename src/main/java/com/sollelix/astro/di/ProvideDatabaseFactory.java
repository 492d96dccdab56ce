/*
 * Provider that asks the module to build the Room database.
 */
package com.sollelix.astro.di;

import com.sollelix.astro.data.persistence.articles.AstroDb;

public final class ProvideDatabaseFactory implements javax.inject.Provider<AstroDb> {

    private final AppModule module;

    public ProvideDatabaseFactory(AppModule module) {
        this.module = module;
    }

    /**
     * DaggerAppComponent wraps this factory in DoubleCheck, which is the only reason the database
     * exists once per component.
     */
    public static ProvideDatabaseFactory create(AppModule module) {
        return new ProvideDatabaseFactory(module);
    }

    public static AstroDb provideDatabase(AppModule instance) {
        AstroDb database = instance.provideDatabase();
        dagger.internal.Preconditions.checkNotNullFromProvides(database);
        return (AstroDb) database;
    }

    @Override
    public AstroDb get() {
        // Every call builds a new database through the module; nothing here caches it.
        return provideDatabase(this.module);
    }
}
