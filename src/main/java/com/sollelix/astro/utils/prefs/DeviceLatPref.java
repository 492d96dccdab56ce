/*
 * Keeps the device latitude as a string under the key deviceLat. The accessors are instance
 * methods reached through Companion.getInstance().
 */
package com.sollelix.astro.utils.prefs;

import java.util.Objects;

public final class DeviceLatPref {
    public static final Holder Companion = new Holder();

    private final String KEY = "deviceLat";

    public final String getDeviceLat() {
        // Returns "0.0" until a latitude has been stored. The value is text, so callers must parse
        // it themselves.
        return Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                .getString(KEY, "0.0");
    }

    public final void setDeviceLat(String value) {
        Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                .putString(KEY, value);
    }

    public static final class Holder extends SingletonHolder<DeviceLatPref> {
        private Holder() {
            super(new DeviceLatPref());
        }
    }
}
