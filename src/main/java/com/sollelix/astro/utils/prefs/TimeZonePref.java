/*
 * Keeps a string under the key timeZone in the shared PreferenceStore. The Holder exposes the
 * getter, the setter and the key name for direct readers.
 */
package com.sollelix.astro.utils.prefs;

import java.util.Objects;

public final class TimeZonePref {
    public static final Holder Companion = new Holder();

    private static final String KEY = "timeZone";

    public static final class Holder extends SingletonHolder<TimeZonePref> {
        private Holder() {
            super(new TimeZonePref());
        }

        public final String getTimeZone() {
            // An empty string means no time zone has been stored. requireNonNull throws without a
            // store.
            return Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .getString(getKeyName(), "");
        }

        public final String getKeyName() {
            return KEY;
        }

        public final void setTimeZone(String value) {
            Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .putString(getKeyName(), value);
        }
    }
}
