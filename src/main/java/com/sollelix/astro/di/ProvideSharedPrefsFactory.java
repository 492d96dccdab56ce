/*
 * Provider of the planetary-hours helper. Each get asks the module for a new helper, which also
 * runs its ensureData step.
 */
package com.sollelix.astro.di;

import com.sollelix.astro.utils.PlanetaryHours;

public final class ProvideSharedPrefsFactory implements javax.inject.Provider<PlanetaryHours> {

    private final AppModule module;

    public ProvideSharedPrefsFactory(AppModule module) {
        this.module = module;
    }

    public static PlanetaryHours provideSharedPrefs(AppModule instance) {
        PlanetaryHours hours = instance.provideSharedPrefs();
        // Throws NullPointerException if the module returned null.
        dagger.internal.Preconditions.checkNotNullFromProvides(hours);
        return (PlanetaryHours) hours;
    }

    public static ProvideSharedPrefsFactory create(AppModule module) {
        return new ProvideSharedPrefsFactory(module);
    }

    @Override
    public PlanetaryHours get() {
        // Uncached on its own; the component's DoubleCheck wrapper is what makes the helper shared
        // across injections.
        return provideSharedPrefs(this.module);
    }
}
