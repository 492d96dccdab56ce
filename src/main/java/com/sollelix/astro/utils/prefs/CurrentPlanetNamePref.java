/*
 * Writes the current planet name under the key current_planet_name in the shared PreferenceStore.
 * Only a setter is offered here, so reading it back needs the key directly.
 */
package com.sollelix.astro.utils.prefs;

import java.util.Objects;

public final class CurrentPlanetNamePref {
    public static final Companion Companion = new Companion();

    public static final class Companion extends SingletonHolder<CurrentPlanetNamePref> {
        private static final String KEY = "current_planet_name";

        private Companion() {
            super(new CurrentPlanetNamePref());
        }

        public final void setCurrentPlanetName(String value) {
            // Throws if no store instance is available. A null value is passed on to putString as
            // is.
            Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .putString(KEY, value);
        }
    }
}
