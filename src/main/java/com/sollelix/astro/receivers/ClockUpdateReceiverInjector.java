/*
 * Writes the given PlanetaryHours instance straight into a ClockUpdateReceiver's astroClock field.
 */
package com.sollelix.astro.receivers;

import com.sollelix.astro.utils.PlanetaryHours;

public final class ClockUpdateReceiverInjector {

    public static void inject(ClockUpdateReceiver instance, PlanetaryHours astroClock) {
        instance.astroClock = astroClock;
    }
}
