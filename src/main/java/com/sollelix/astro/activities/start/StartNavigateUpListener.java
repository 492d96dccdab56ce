/*
 * Adapts a Kotlin no-argument function into an AppBarConfiguration up-navigation listener, and
 * returns whatever the function yields.
 */
package com.sollelix.astro.activities.start;

import androidx.navigation.ui.AppBarConfiguration;

public final class StartNavigateUpListener implements AppBarConfiguration.OnNavigateUpListener {
    private final kotlin.jvm.functions.Function0 callback;

    public StartNavigateUpListener(kotlin.jvm.functions.Function0 callback) {
        this.callback = callback;
    }

    @Override
    public boolean onNavigateUp() {
        // The callback must return a non-null Boolean: a null fails when unboxed, and any other
        // type fails the cast.
        return (Boolean) callback.invoke();
    }

}
