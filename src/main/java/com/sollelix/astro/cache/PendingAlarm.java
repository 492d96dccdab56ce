/*
 * Holds a scheduled alarm as a time, an id and an enabled flag. Time and id can be changed through
 * setters, while the flag is set only by a constructor and has no getter. The mask constructor
 * lets callers omit arguments and get 0, 0 and false in their place, and the no-argument
 * constructor is built on it.
 */
package com.sollelix.astro.cache;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PendingAlarm {

    private long alarmTime;

    private int alarmId;

    private boolean enabled;

    public final int getAlarmId() {
        return this.alarmId;
    }

    public final long getAlarmTime() {
        return this.alarmTime;
    }

    public final void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public final void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public PendingAlarm(long alarmTime, int alarmId, boolean enabled) {
        this.alarmTime = alarmTime;
        this.alarmId = alarmId;
        this.enabled = enabled;
    }

    // Each set bit in the mask replaces the matching argument with its default value.
    public PendingAlarm(long alarmTime, int alarmId, boolean enabled, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0L : alarmTime, (mask & 2) != 0 ? 0 : alarmId, (mask & 4) != 0 ? false : enabled);
    }

    public PendingAlarm() {
        // Mask 7 sets bits 1, 2 and 4, so all three placeholder arguments are discarded and the
        // object starts with time 0, id 0, disabled.
        this(0L, 0, false, 7, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PendingAlarm)) {
            return false;
        }
        PendingAlarm other = (PendingAlarm) o;
        return alarmTime == other.alarmTime && alarmId == other.alarmId && enabled == other.enabled;
    }

    @Override
    public int hashCode() {
        return (Long.hashCode(alarmTime) * 31 + alarmId) * 31 + (enabled ? 1 : 0);
    }

    @Override
    public String toString() {
        return "PendingAlarm(alarmTime=" + alarmTime + ", alarmId=" + alarmId + ", enabled=" + enabled + ")";
    }

}
