/*
 * Provider that asks the module for a Play review manager tied to the Application.
 */
package com.sollelix.astro.di;

import com.google.android.play.core.review.ReviewManager;

public final class ProvideReviewManagerFactory implements javax.inject.Provider<ReviewManager> {

    private final AppModule module;

    public ProvideReviewManagerFactory(AppModule module) {
        this.module = module;
    }

    /**
     * DaggerAppComponent wraps the created factory in DoubleCheck so that the manager is built at
     * most once.
     */
    public static ProvideReviewManagerFactory create(AppModule module) {
        return new ProvideReviewManagerFactory(module);
    }

    public static ReviewManager provideReviewManager(AppModule instance) {
        ReviewManager manager = instance.provideReviewManager();
        // Throws NullPointerException if the module returned null.
        dagger.internal.Preconditions.checkNotNullFromProvides(manager);
        return (ReviewManager) manager;
    }

    @Override
    public ReviewManager get() {
        // Every call makes a new manager; only the component's wrapper caches it.
        return provideReviewManager(this.module);
    }
}
