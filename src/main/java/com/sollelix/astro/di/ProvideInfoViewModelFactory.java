/*
 * Provider of the fit-hours interactor, built by the module from a DAO taken from a supplied
 * provider. The component caches this provider, so the DAO is requested only once, on the first
 * get.
 */
package com.sollelix.astro.di;

import com.sollelix.astro.data.persistence.hours.FitHoursDao;
import com.sollelix.astro.fragments.info.FitHoursInteractor;

public final class ProvideInfoViewModelFactory implements javax.inject.Provider<FitHoursInteractor> {

    private final AppModule module;

    /**
     * Held as a provider, so the DAO and the database behind it are created lazily on the first
     * get.
     */
    private final javax.inject.Provider<FitHoursDao> fitHoursDaoProvider;

    public ProvideInfoViewModelFactory(AppModule module, javax.inject.Provider<FitHoursDao> fitHoursDaoProvider) {
        this.module = module;
        this.fitHoursDaoProvider = fitHoursDaoProvider;
    }

    public static ProvideInfoViewModelFactory create(AppModule module, javax.inject.Provider<FitHoursDao> fitHoursDaoProvider) {
        return new ProvideInfoViewModelFactory(module, fitHoursDaoProvider);
    }

    public static FitHoursInteractor provideInfoViewModel(AppModule instance, FitHoursDao fitHoursDao) {
        FitHoursInteractor interactor = instance.provideInfoViewModel(fitHoursDao);
        // Throws NullPointerException if the module returned null, so callers never receive a null
        // interactor.
        dagger.internal.Preconditions.checkNotNullFromProvides(interactor);
        return (FitHoursInteractor) interactor;
    }

    @Override
    public FitHoursInteractor get() {
        // Without outside caching, every call would make a new interactor with a freshly fetched
        // DAO.
        return provideInfoViewModel(this.module, this.fitHoursDaoProvider.get());
    }
}
