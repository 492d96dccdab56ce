/*
 * Static helper that exposes the module's Application.
 */
package com.sollelix.astro.di;

import android.app.Application;

public final class ProvideApplicationFactory {

    public static Application provideApplication(AppModule instance) {
        Application application = instance.getApplication();
        // A null Application throws NullPointerException here instead of reaching the injected
        // job.
        dagger.internal.Preconditions.checkNotNullFromProvides(application);
        return (Application) application;
    }

}
