package com.sollelix.astro.fragments;

import com.sollelix.astro.utils.PlanetaryHours;

// Sets the injected field from outside the fragment.
public final class BaseFragmentAccessor {

    /**
     * Replaces the clock that injection set.
     */
    public static void setAstroClock(BaseFragment accessee, PlanetaryHours value) {
        accessee.astroClock = value;
    }
}
