/*
 * Reads and writes one long under the key alarmTime through the shared PreferenceStore. While the
 * store instance is null, the getter returns 0 and the setter drops the value.
 */
package com.sollelix.astro.utils.prefs;

/**
 * Stores the alarm time as a millisecond timestamp under one key; 0 stands for none set.
 */
public final class AlarmTimePref {
    public static final Holder Companion = new Holder();
    /**
     * Static fields initialise in order, so Companion already exists when this line calls
     * getInstance.
     */
    public static final AlarmTimePref instance = Companion.getInstance();

    private final String KEY = "alarmTime";

    public final long getAlarmTime() {
        PreferenceStore preferenceStore = PreferenceStore.Companion.getInstance();
        // With no store, the result is the same 0 that stands for no alarm.
        return preferenceStore != null ? preferenceStore.getLong(KEY, 0L) : 0L;
    }

    public final void setAlarmTime(long value) {
        PreferenceStore preferenceStore = PreferenceStore.Companion.getInstance();
        if (preferenceStore != null) {
            preferenceStore.putLong(KEY, value);
        }
    }

    public static final class Holder extends SingletonHolder<AlarmTimePref> {
        private Holder() {
            super(new AlarmTimePref());
        }
    }
}
