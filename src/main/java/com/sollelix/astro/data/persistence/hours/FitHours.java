/*
 * Immutable value record for one row of the FitHours table: a date string, an hour order, an hour
 * master and a fit flag. Instances are built through the constructor or the Companion factory, and
 * FitHoursDaoImpl reads the getters to bind insert parameters. Equality and hashing cover all four
 * fields, so two records with the same values are interchangeable in sets and maps.
 */
package com.sollelix.astro.data.persistence.hours;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FitHours {

    /**
     * Single shared factory, reachable in Kotlin-style as FitHours.Companion.create(...).
     */
    public static final FitHoursFactory Companion = new FitHoursFactory(null);
    private String date;
    private int hourOrder;
    private int hourMaster;
    private boolean fit;

    public FitHours(String date, int hourOrder, int hourMaster, boolean fit) {
        this.date = date;
        this.hourOrder = hourOrder;
        this.hourMaster = hourMaster;
        this.fit = fit;
    }

    public final String getDate() {
        return this.date;
    }

    public final boolean getFit() {
        return this.fit;
    }

    public final int getHourMaster() {
        return this.hourMaster;
    }

    public final int getHourOrder() {
        return this.hourOrder;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // A null date equals only another null date, because Intrinsics.areEqual handles nulls on
        // both sides.
        return (other instanceof FitHours) && Intrinsics.areEqual(this.date, ((FitHours) other).date) && this.hourOrder == ((FitHours) other).hourOrder && this.hourMaster == ((FitHours) other).hourMaster && this.fit == ((FitHours) other).fit;
    }

    @Override
    public int hashCode() {
        String str = this.date;
        // Folds the fields with multiplier 31, treating a null date as 0. For example, date null,
        // order 2, master 3 and fit true give ((0*31+2)*31+3)*31+1 = 2016.
        int hash = (((((str != null ? str.hashCode() : 0) * 31) + this.hourOrder) * 31) + this.hourMaster) * 31;
        boolean bool = this.fit;
        // Both branches of the nested ternary yield 1 when fit is true, so the flag only adds 1 or
        // 0.
        return hash + (bool ? 1 : bool ? 1 : 0);
    }

    @Override
    public String toString() {
        return "FitHours(date=" + this.date + ", hourOrder=" + this.hourOrder + ", hourMaster=" + this.hourMaster + ", fit=" + this.fit + ")";
    }

    public static final class FitHoursFactory {
        private FitHoursFactory() {
        }

        /**
         * The marker argument is ignored; this constructor only forwards to the private one so
         * that Companion can be built from outside the nested class.
         */
        public FitHoursFactory(DefaultConstructorMarker marker) {
            this();
        }

        public final FitHours create(String date, int hourOrder, int hourMaster, boolean fit) {
            return new FitHours(date, hourOrder, hourMaster, fit);
        }
    }
}
