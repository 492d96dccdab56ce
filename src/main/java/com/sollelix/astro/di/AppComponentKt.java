/*
 * Static accessor that returns the component held by AstroApp's companion.
 */
package com.sollelix.astro.di;

import com.sollelix.astro.AstroApp;

public final class AppComponentKt {

    public static final AppComponent getComponent() {
        return AstroApp.Companion.getAppComponent();
    }
}
