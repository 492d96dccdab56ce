/*
 * Keeps a string flag under the key displayNotificationsInStatusBar in the shared PreferenceStore.
 * The Holder exposes the getter, the setter and the key name. The value is text, not a boolean.
 */
package com.sollelix.astro.utils.prefs;

import java.util.Objects;

public final class NotificationsInStatusBarPref {
    public static final Holder Companion = new Holder();

    private static final String KEY = "displayNotificationsInStatusBar";

    public static final class Holder extends SingletonHolder<NotificationsInStatusBarPref> {
        private Holder() {
            super(new NotificationsInStatusBarPref());
        }

        public final String getNotificationsInStatusBar() {
            // Returns "OK" when nothing has been stored, so the unset state reads the same as an
            // explicit "OK".
            return Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .getString(getKeyName(), "OK");
        }

        public final String getKeyName() {
            return KEY;
        }

        public final void setNotificationsInStatusBar(String value) {
            Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .putString(getKeyName(), value);
        }
    }
}
