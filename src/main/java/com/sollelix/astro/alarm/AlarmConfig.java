/*
 * Holds one alarm's settings and turns them into display text. The nested enums give each choice a
 * label through toString, mostly a localized string resource picked by ordinal. The config itself
 * stores most choices as plain int ordinals (scope, kind, type, period, interval, occurrence) and
 * stores the offset as a string. The constructor fills in defaults and captures the localized
 * names of the interval, period, occurrence and scope enums into arrays, which describe() indexes
 * by the stored ordinals to build a sentence. addDay and removeDay replace the day list with a
 * fresh copy rather than editing it in place.
 */
package com.sollelix.astro.alarm;

import static com.sollelix.astro.utils.AndroidUtilsKt.getString;

import android.media.RingtoneManager;

import com.sollelix.astro.R;
import com.sollelix.astro.utils.AndroidUtilsKt;
import com.sollelix.astro.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class AlarmConfig {

    /**
     * Each constant's toString gives a number as text: "0", "5", "10" and "15" in ordinal order.
     * The offset field holds such a string, and the constructor's default "0" equals
     * ZERO_PERIOD.toString().
     */
    public enum Offset {

        ZERO_PERIOD,
        FIRST_PERIOD,
        SECOND_PERIOD,
        THIRD_PERIOD;


        @Override
        public String toString() {

            switch (ordinal()) {
                case 0:

                    return String.valueOf(0);

                case 1:

                    return String.valueOf(5);

                case 2:

                    return String.valueOf(10);

                case 3:

                    return String.valueOf(15);

                default:

                    return super.toString();
            }
        }

    }
    /**
     * Labels are fetched from string resources on every toString call, not cached; the scope field
     * stores the ordinal, and describe() adds no scope text for ALL (ordinal 0).
     */
    public enum Scope {

        ALL,
        DAY,
        NIGHT;


        @Override
        public String toString() {

            switch (ordinal()) {
                case 0:

                    return getString(R.string.nil);

                case 1:

                    return getString(R.string.day_hour);

                case 2:

                    return getString(R.string.night_hour);

                default:

                    return super.toString();
            }
        }

    }
    /**
     * EVERY is ordinal 0 and the rest count up from FIRST at 1 to TWELFTH at 12. describe() adds
     * no text for 0 and uses any higher ordinal as an index into occurrenceNames.
     */
    public enum Occurrence {

        EVERY,
        FIRST,
        SECOND,
        THIRD,
        FOURTH,
        FIFTH,
        SIXTH,
        SEVENTH,
        EIGHTH,
        NINTH,
        TENTH,
        ELEVENTH,
        TWELFTH;


        @Override
        public String toString() {
            switch (ordinal()) {
                case 0:

                    return getString(R.string.each);

                case 1:

                    return getString(R.string.first);

                case 2:

                    return getString(R.string.second);

                case 3:

                    return getString(R.string.third);

                case 4:

                    return getString(R.string.fourth);

                case 5:

                    return getString(R.string.fifth);

                case 6:

                    return getString(R.string.sixth);

                case 7:

                    return getString(R.string.seventh);

                case 8:

                    return getString(R.string.eighth);

                case 9:

                    return getString(R.string.ninth);

                case 10:

                    return getString(R.string.tenth);

                case 11:

                    return getString(R.string.eleventh);

                case 12:

                    return getString(R.string.twelfth);

                default:

                    return super.toString();
            }
        }

    }
    /**
     * Declared Sunday first, so ordinals run from 0 for SUNDAY to 6 for SATURDAY; the days list
     * holds these constants themselves, not ordinals.
     */
    public enum Weekday {

        SUNDAY,
        MONDAY,
        TUESDAY,
        WEDNESDAY,
        THURSDAY,
        FRIDAY,
        SATURDAY;


        @Override
        public String toString() {

            switch (ordinal()) {
                case 0:

                    return getString(R.string.sunday);

                case 1:

                    return getString(R.string.monday);

                case 2:

                    return getString(R.string.tuesday);

                case 3:

                    return getString(R.string.wednesday);

                case 4:

                    return getString(R.string.thursday);

                case 5:

                    return getString(R.string.friday);

                case 6:

                    return getString(R.string.saturday);

                default:

                    return super.toString();
            }
        }

    }
    /**
     * Unlike the other enums, these labels are fixed English text rather than string resources.
     */
    public enum Difficulty {

        EASY,
        MEDIUM,
        HARD;


        @Override
        public String toString() {

            switch (ordinal()) {
                case 0:

                    return "Easy";

                case 1:

                    return "Medium";

                case 2:

                    return "Hard";

                default:

                    return super.toString();
            }
        }

    }
    /**
     * Shares its last seven constants with Interval, and only the first differs (DAY here, HOUR
     * there). describe() leaves out the period phrase when the stored ordinal is DAY's 0.
     */
    public enum Period {

        DAY,
        SUN,
        MOON,
        MARS,
        MERCURY,
        JUPITER,
        VENUS,
        SATURN;


        @Override
        public String toString() {

            switch (ordinal()) {
                case 0:

                    return getString(R.string.day);

                case 1:

                    return getString(R.string.sun);

                case 2:

                    return getString(R.string.moon);

                case 3:

                    return getString(R.string.mars);

                case 4:

                    return getString(R.string.mercury);

                case 5:

                    return getString(R.string.jupiter);

                case 6:

                    return getString(R.string.venus);

                case 7:

                    return getString(R.string.saturn);

                default:

                    return super.toString();
            }
        }

    }
    /**
     * describe() adds nothing for HOUR (ordinal 0); a higher stored ordinal indexes intervalNames.
     */
    public enum Interval {

        HOUR,
        SUN,
        MOON,
        MARS,
        MERCURY,
        JUPITER,
        VENUS,
        SATURN;


        @Override
        public String toString() {

            switch (ordinal()) {
                case 0:

                    return getString(R.string.hour);

                case 1:

                    return getString(R.string.sun);

                case 2:

                    return getString(R.string.moon);

                case 3:

                    return getString(R.string.mars);

                case 4:

                    return getString(R.string.mercury);

                case 5:

                    return getString(R.string.jupiter);

                case 6:

                    return getString(R.string.venus);

                case 7:

                    return getString(R.string.saturn);

                default:

                    return super.toString();
            }
        }

    }
    /**
     * toString returns the ordinal as text, "0" or "1"; the constructor stores ALARM's ordinal in
     * both kind and type.
     */
    public enum Kind {

        NOTIFICATION,
        ALARM;


        @Override
        public String toString() {

            switch (ordinal()) {
                case 0:

                    return String.valueOf(0);

                case 1:

                    return String.valueOf(1);

                default:

                    return super.toString();
            }
        }

    }


    /**
     * label has no default and stays null until setLabel; offset starts as "0", but setOffset
     * accepts any string.
     */
    private String  label;
    private String  offset;
    /**
     * Boxed Booleans, so setters can store null even though the constructor starts both at TRUE.
     */
    private Boolean vibrate;
    private Boolean enabled;

    /**
     * scope, kind, type, period, interval and occurrence each hold an enum ordinal, not the enum
     * itself. The setters accept any int, so values are only as valid as callers make them.
     */
    private int     scope;
    private int     kind;
    private int     type;
    /**
     * id and notificationHour start at 0 until their setters are called.
     */
    private int     id;
    private int     period;
    private int     interval;
    private int     occurrence;
    private int     notificationHour;

    private String  ringtoneUri;
    /**
     * The Calendar object is shared as is: setTime stores the caller's instance and getTime hands
     * back the same one, so changing it changes this config.
     */
    private Calendar time;

    /**
     * Insertion order is kept: the constructor starts with all seven days, Monday first, and
     * addDay appends at the end.
     */
    private ArrayList<Weekday> days;

    private Difficulty difficulty;

    private String alarmWindowText;


    /**
     * Localized labels captured once at construction, in ordinal order, so position i is the label
     * of the constant with ordinal i; describe() relies on this.
     */
    private final String[] occurrenceNames;
    private final String[]     scopeNames;
    private final String[]   intervalNames;
    private final String[]    periodNames;


    public AlarmConfig() { // No-arg constructor
        // Defaults are: enabled, vibrating, the current time, all seven days, the system default
        // alarm ringtone, EASY, offset "0", and ordinal 0 for occurrence, scope, interval and
        // period.
        this.enabled = Boolean.TRUE;
        this.time = DateTimeUtils.INSTANCE.getCurrentCalendar();
        this.days = CollectionsKt.arrayListOf(new Weekday[]{Weekday.MONDAY, Weekday.TUESDAY, Weekday.WEDNESDAY, Weekday.THURSDAY, Weekday.FRIDAY, Weekday.SATURDAY, Weekday.SUNDAY});
        // Asks RingtoneManager for the default URI of the alarm type and stores it as a string.
        this.ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();
        this.vibrate = Boolean.TRUE;
        this.difficulty = Difficulty.EASY;
        this.occurrence = Occurrence.EVERY.ordinal();
        this.scope = Scope.ALL.ordinal();
        this.offset = "0";
        this.interval = Interval.HOUR.ordinal();
        this.period = Period.DAY.ordinal();
        this.kind = Kind.ALARM.ordinal();
        this.type = Kind.ALARM.ordinal();

        // Each array must list constants in ordinal order; reordering the entries would make
        // describe() print the wrong label for a stored ordinal.
        this.intervalNames = new String[]{
            Interval.HOUR.toString(),
            Interval.SUN.toString(),
            Interval.MOON.toString(),
            Interval.MARS.toString(),
            Interval.MERCURY.toString(),
            Interval.JUPITER.toString(),
            Interval.VENUS.toString(),
            Interval.SATURN.toString()
        };
        this.periodNames = new String[]{
            Period.DAY.toString(),
            Period.SUN.toString(),
            Period.MOON.toString(),
            Period.MARS.toString(),
            Period.MERCURY.toString(),
            Period.JUPITER.toString(),
            Period.VENUS.toString(),
            Period.SATURN.toString()
        };
        this.occurrenceNames = new String[]{
            Occurrence.EVERY.toString(),
            Occurrence.FIRST.toString(),
            Occurrence.SECOND.toString(),
            Occurrence.THIRD.toString(),
            Occurrence.FOURTH.toString(),
            Occurrence.FIFTH.toString(),
            Occurrence.SIXTH.toString(),
            Occurrence.SEVENTH.toString(),
            Occurrence.EIGHTH.toString(),
            Occurrence.NINTH.toString(),
            Occurrence.TENTH.toString(),
            Occurrence.ELEVENTH.toString(),
            Occurrence.TWELFTH.toString()
        };
        this.scopeNames = new String[]{
            Scope.ALL.toString(),
            Scope.DAY.toString(),
            Scope.NIGHT.toString()
        };

        // Default window text comes from a string resource read at construction time.
        this.alarmWindowText = AndroidUtilsKt.getString(R.string.alarm_window_text);
    }

    public final Boolean getEnabled() {
        return this.enabled;
    }

    public final int getPeriod() {
        return this.period;
    }

    public final int     getScope() {
        return this.scope;
    }

    public final int   getOccurrence() {
        return this.occurrence;
    }

    public final int     getInterval() {
        return this.interval;
    }

    public final int getId() {
        return this.id;
    }

    public final int getNotificationHour() {
        return this.notificationHour;
    }

    public final int getKind() {
        return this.kind;
    }

    public final int getType() {
        return this.type;
    }

    public final String getLabel() {
        return this.label;
    }

    public final Calendar getTime() {
        return this.time;
    }

    public final String getOffset() {
        return this.offset;
    }

    public final String getRingtoneUri() {
        return this.ringtoneUri;
    }

    public final Boolean getVibrate() {
        return this.vibrate;
    }

    /**
     * Returns the list object currently held. Because addDay and removeDay assign a new list, a
     * list obtained earlier stops reflecting later add or remove calls.
     */
    public final ArrayList<Weekday> getDays() {
        return days;
    }

    public final String getAlarmWindowText() {
        return this.alarmWindowText;
    }

    public final Difficulty getDifficulty() {
        return this.difficulty;
    }

    public final void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public final void setPeriod(int period) {
        this.period = period;
    }

    public final void setPeriodValue(Period value) {
    }

    public final void setScope(int scope) {
        this.scope = scope;
    }

    /**
     * Keeps the caller's list object as is; a later addDay or removeDay replaces it rather than
     * modifying it.
     */
    public final void setDays(ArrayList<Weekday> list) {
        this.days = list;
    }

    public final void setTime(Calendar time) {
        this.time = time;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setKind(int kind) {
        this.kind = kind;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setOffset(String offset) {
        this.offset = offset;
    }

    public final void setVibrate(Boolean vibrate) {
        this.vibrate = vibrate;
    }

    public final void setRingtoneUri(String ringtoneUri) {
        this.ringtoneUri = ringtoneUri;
    }

    public final void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public final void setDifficultyValue(Difficulty value) {
    }

    public final void setOccurrence(int occurrence) {
        this.occurrence = occurrence;
    }

    public final void setInterval(int interval) {
        this.interval = interval;
    }

    public final void setIntervalValue(Interval value) {
    }

    public final void setAlarmWindowText(String text) {
        this.alarmWindowText = text;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setNotificationHour(int notificationHour) {
        this.notificationHour = notificationHour;
    }

    /**
     * Starts with the "each" string. It then appends, with no separator, the occurrence label when
     * occurrence > 0 and the scope label when scope > 0. Next come a space, the interval label
     * when interval > 0, and, when period > 0, the "of each" string followed by the period label.
     * Example: occurrence 2, scope 0, interval 2, period 0 gives the "each" string, then SECOND's
     * label, then " ", then MOON's label. With every value at 0 the result is the "each" string
     * plus one space.
     */
    public final String describe() {
        StringBuilder text = new StringBuilder(AndroidUtilsKt.getString(R.string.each));

        // Stored ordinals must fit the arrays (0–12 for occurrence, 0–2 for scope, 0–7 for
        // interval and period). A larger value throws ArrayIndexOutOfBoundsException, while a
        // negative one fails the > check and adds nothing.
        text.append(occurrence > Occurrence.EVERY.ordinal() ? occurrenceNames[occurrence] : "");
        text.append(scope > Scope.ALL.ordinal() ? scopeNames[scope] : "");
        text.append(" ");
        text.append(interval > Interval.HOUR.ordinal() ? intervalNames[interval] : "");

        text.append(period > Period.DAY.ordinal() ? AndroidUtilsKt.getString(R.string.of_each) + periodNames[period] : "");

        return text.toString();
    }

    /**
     * Adds day only if it is absent, comparing enum constants by identity, so repeated calls never
     * create duplicates. The entries are copied into a LinkedList, day goes at the end, and a new
     * ArrayList becomes days, leaving the previous list object untouched.
     */
    public final void addDay(Weekday day) {
        boolean has = false;

        for (Weekday d : days)
            if (d == day) {
                has = true;
                break;
            }

        if (!has) {
            List<Weekday> list = new LinkedList<>();

            for (Weekday d : this.days)
                list.add(d);

            list.add(day);

            this.days = new ArrayList<>(list);
        }

    }


    /**
     * Keeps every entry not equal to day, so all copies are dropped if duplicates exist. days is
     * replaced even when day was absent, and a null days list throws NullPointerException here as
     * in addDay.
     */
    public final void removeDay(Weekday day) {
        List<Weekday> list = new LinkedList<>();

        for (Weekday d : this.days)
            if (d != day) list.add(d);

        this.days = new ArrayList<>(list);
    }

}
