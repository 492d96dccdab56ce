// Field setter the component calls for MapActivity (stands for Dagger's generated members injector).
package com.sollelix.astro.activities;

import com.sollelix.astro.utils.PlanetaryHours;

public final class MapActivityMembersInjector {
    public static void injectPlanetaryHours(MapActivity instance, PlanetaryHours planetaryHours) {
        // Stores into astroClock, which must not be read before this runs.
        instance.astroClock = planetaryHours;
    }
}
