/*
 * Keeps one string under the key cachedSunRiseSet in the shared PreferenceStore. The getter and
 * setter sit on the static Holder rather than on the class, so callers go through
 * CachedSunRiseSetPref.Companion.
 */
package com.sollelix.astro.utils.prefs;

import java.util.Objects;

public final class CachedSunRiseSetPref {
    public static final Holder Companion = new Holder();

    public static final class Holder extends SingletonHolder<CachedSunRiseSetPref> {
        private Holder() {
            super(new CachedSunRiseSetPref());
        }

        public final String getCachedSunRiseSet() {
            // Returns the empty string when nothing has been saved yet. requireNonNull throws if
            // no store instance is available.
            return Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .getString("cachedSunRiseSet", "");
        }

        public final void setCachedSunRiseSet(String value) {
            Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .putString("cachedSunRiseSet", value);
        }
    }
}
