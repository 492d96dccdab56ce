/*
 * Holds one alarm setting row: a key, display texts, optional choices, the current value, four
 * extra strings and the editor type. Only value can change after construction. equals, hashCode
 * and toString all read the same ten fields.
 */
package com.sollelix.astro.utils;

import java.util.Arrays;
import java.util.Objects;

public final class AlarmPreference {
    private final PreferenceKey key;
    private final String title;
    private final String summary;
    private final String[] options;
    /**
     * The only non-final field; because it feeds equals and hashCode, changing it while the object
     * sits in a hash-based collection leaves it under its old hash.
     */
    private Object value;
    /**
     * every, dayNight, hourMaster and dayMaster have no getters here; equals, hashCode and
     * toString are the only readers.
     */
    private final String every;
    private final String dayNight;
    private final String hourMaster;
    private final String dayMaster;
    private final PreferenceType type;

    public AlarmPreference(PreferenceKey key, String title, String summary, String[] options, Object value,
                           String every, String dayNight, String hourMaster, String dayMaster,
                           PreferenceType type) {
        this.key = key;
        this.title = title;
        this.summary = summary;
        this.options = options;
        this.value = value;
        this.every = every;
        this.dayNight = dayNight;
        this.hourMaster = hourMaster;
        this.dayMaster = dayMaster;
        this.type = type;
    }

    public final PreferenceKey getKey() {
        return key;
    }

    /**
     * Returns the stored array itself, so a caller can change its elements.
     */
    public final String[] getOptions() {
        return options;
    }

    public final String getSummary() {
        return summary;
    }

    public final String getTitle() {
        return title;
    }

    public final PreferenceType getType() {
        return type;
    }

    public final Object getValue() {
        return value;
    }

    public final void setValue(Object value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // instanceof also rejects null, so equals(null) returns false.
        if (!(other instanceof AlarmPreference)) return false;

        AlarmPreference that = (AlarmPreference) other;

        return Objects.equals(key, that.key) && Objects.equals(title, that.title)
                && Objects.equals(summary, that.summary) && Objects.equals(options, that.options)
                && Objects.equals(value, that.value) && Objects.equals(every, that.every)
                && Objects.equals(dayNight, that.dayNight) && Objects.equals(hourMaster, that.hourMaster)
                && Objects.equals(dayMaster, that.dayMaster) && Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        // Uses the usual multiply-by-31 chain, with 0 for each null field and Arrays.hashCode for
        // the options elements; with only key set, the result is key.hashCode() times 31 nine
        // times, wrapping on int overflow.
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        result = 31 * result + (options != null ? Arrays.hashCode(options) : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + (every != null ? every.hashCode() : 0);
        result = 31 * result + (dayNight != null ? dayNight.hashCode() : 0);
        result = 31 * result + (hourMaster != null ? hourMaster.hashCode() : 0);
        result = 31 * result + (dayMaster != null ? dayMaster.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the option elements rather than the array's identity.
        return "AlarmPreference(key=" + key + ", title=" + title + ", summary=" + summary + ", options="
                + Arrays.toString(options) + ", value=" + value + ", every=" + every + ", dayNight=" + dayNight
                + ", hourMaster=" + hourMaster + ", dayMaster=" + dayMaster + ", type=" + type + ")";
    }

    public enum PreferenceKey {
        ALARM_NAME, ALARM_ACTIVE, ALARM_TIME, ALARM_REPEAT,
        ALARM_TONE, ALARM_VIBRATE, ALARM_DIFFICULTY, ALARM_EVERY,
        ALARM_DAY_NIGHT, ALARM_HOUR_MASTER, ALARM_DAY_MASTER, ALARM_NOTIFY_BEFORE
    }

    public enum PreferenceType {
        BOOLEAN, INTEGER, STRING, LIST, MULTIPLE_LIST, TIME
    }
}
