/*
 * Writes the given PlanetaryHours instance straight into a ClockWidgetReceiver's astroClock field.
 */
package com.sollelix.astro.receivers;

import com.sollelix.astro.utils.PlanetaryHours;

public final class ClockWidgetReceiverInjector {

    public static void inject(ClockWidgetReceiver instance, PlanetaryHours astroClock) {
        instance.astroClock = astroClock;
    }
}
