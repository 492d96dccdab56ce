/*
 * Records a boolean under the key isGpsPermissionAsked in the shared PreferenceStore. Only a
 * setter and the key name are offered; readers use getKeyName() with the store directly.
 */
package com.sollelix.astro.utils.prefs;

import java.util.Objects;

public final class GpsPermissionAskedPref {
    public static final Companion Companion = new Companion();

    private static final String KEY = "isGpsPermissionAsked";

    public static final class Companion extends SingletonHolder<GpsPermissionAskedPref> {
        private Companion() {
            super(new GpsPermissionAskedPref());
        }

        public final String getKeyName() {
            return KEY;
        }

        public final void setGpsPermissionAsked(boolean value) {
            // Stored as a boolean, so readers must use getBoolean with this key.
            Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .putBoolean(getKeyName(), value);
        }
    }
}
