/*
 * Writes the PlanetaryHours instance that NotificationService uses for its notification and its
 * dialog.
 */
package com.sollelix.astro.services;

import com.sollelix.astro.utils.PlanetaryHours;

public final class NotificationServiceInjector {

    public static void inject(NotificationService instance, PlanetaryHours astroClock) {
        instance.astroClock = astroClock;
    }
}
