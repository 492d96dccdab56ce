package com.sollelix.astro.activities.start;

import androidx.navigation.x.d;

/**
 * Holds the given callback to hand to the navigation config it implements.
 */
public final class StartViewModelFactory implements d.c {
    private final n.b0.c.a callback;

    public StartViewModelFactory(n.b0.c.a callback) {
        this.callback = callback;
    }

}
