/*
 * Keeps a time zone string under the key deviceTimeZone in the shared PreferenceStore. The Holder
 * exposes the accessors and the key name, so other code can use the same key.
 */
package com.sollelix.astro.utils.prefs;

import java.util.Objects;

public final class DeviceTimeZonePref {
    public static final Holder Companion = new Holder();

    private static final String KEY = "deviceTimeZone";

    public static final class Holder extends SingletonHolder<DeviceTimeZonePref> {
        private Holder() {
            super(new DeviceTimeZonePref());
        }

        public final String getDeviceTimeZone() {
            // An empty string means nothing has been stored yet. requireNonNull throws if there is
            // no store instance.
            return Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .getString(getKeyName(), "");
        }

        public final String getKeyName() {
            return KEY;
        }

        public final void setDeviceTimeZone(String value) {
            Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .putString(getKeyName(), value);
        }
    }
}
