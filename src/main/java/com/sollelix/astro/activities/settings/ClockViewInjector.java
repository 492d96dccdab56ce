/*
 * Hands a PlanetaryHours instance to a ClockView by writing its astro field directly.
 */
package com.sollelix.astro.activities.settings;

import com.sollelix.astro.utils.PlanetaryHours;

public final class ClockViewInjector {
    public static void inject(ClockView clockView, PlanetaryHours planetaryHours) {
        clockView.astro = planetaryHours;
    }
}
