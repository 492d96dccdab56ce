/*
 * Carries one hour entry as nine values fixed at construction: strings for start timestamp, type,
 * planet, date, description and time period, plus an order number and two int icon values. The
 * class has no setters, so the getters return exactly what the constructor was given. equals
 * compares all nine fields and treats two null strings as equal, and hashCode combines the same
 * nine in the same order. Any field added later must go into equals, hashCode and toString
 * together, or equal objects may stop hashing alike.
 */
package com.sollelix.astro.cache;

import java.util.Objects;

public final class HourModel {

    private String periodStartTimestamp;

    private String hourType;

    private String hourPlanet;

    private String sideralDate;

    private String hourDescription;

    /**
     * This is the only field declared final, but the other fields are not reassigned after the
     * constructor either, since nothing here writes them.
     */
    private final int hourOrder;

    private String timePeriod;

    private int whiteIcon;

    private int blackIcon;

    public final int getBlackIcon() {
        return this.blackIcon;
    }

    public final String getHourDescription() {
        return this.hourDescription;
    }

    public final int getHourOrder() {
        return this.hourOrder;
    }

    public final String getHourPlanet() {
        return this.hourPlanet;
    }

    public final String getHourType() {
        return this.hourType;
    }

    public final String getPeriodStartTimestamp() {
        return this.periodStartTimestamp;
    }

    public final String getSideralDate() {
        return this.sideralDate;
    }

    public final String getTimePeriod() {
        return this.timePeriod;
    }

    public final int getWhiteIcon() {
        return this.whiteIcon;
    }

    public HourModel(String periodStartTimestamp, String hourType, String hourPlanet, String sideralDate, String hourDescription, int hourOrder, String timePeriod, int whiteIcon, int blackIcon) {
        this.periodStartTimestamp = periodStartTimestamp;
        this.hourType = hourType;
        this.hourPlanet = hourPlanet;
        this.sideralDate = sideralDate;
        this.hourDescription = hourDescription;
        this.hourOrder = hourOrder;
        this.timePeriod = timePeriod;
        this.whiteIcon = whiteIcon;
        this.blackIcon = blackIcon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HourModel)) {
            return false;
        }
        HourModel other = (HourModel) o;
        return Objects.equals(periodStartTimestamp, other.periodStartTimestamp)
                && Objects.equals(hourType, other.hourType)
                && Objects.equals(hourPlanet, other.hourPlanet)
                && Objects.equals(sideralDate, other.sideralDate)
                && Objects.equals(hourDescription, other.hourDescription)
                && hourOrder == other.hourOrder
                && Objects.equals(timePeriod, other.timePeriod)
                && whiteIcon == other.whiteIcon
                && blackIcon == other.blackIcon;
    }

    @Override
    public int hashCode() {
        // Each step multiplies the running value by 31 and adds the next field, with a null string
        // adding 0. For example, with every string null, hourOrder 2 and both icons 0, the steps
        // give 2 after hourOrder, then 62, 1922 and finally 59582.
        int result = periodStartTimestamp != null ? periodStartTimestamp.hashCode() : 0;
        result = result * 31 + (hourType != null ? hourType.hashCode() : 0);
        result = result * 31 + (hourPlanet != null ? hourPlanet.hashCode() : 0);
        result = result * 31 + (sideralDate != null ? sideralDate.hashCode() : 0);
        result = result * 31 + (hourDescription != null ? hourDescription.hashCode() : 0);
        result = result * 31 + hourOrder;
        result = result * 31 + (timePeriod != null ? timePeriod.hashCode() : 0);
        result = result * 31 + whiteIcon;
        result = result * 31 + blackIcon;
        return result;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order and prints null strings as "null".
        return "HourModel(periodStartTimestamp=" + periodStartTimestamp + ", hourType=" + hourType + ", hourPlanet=" + hourPlanet
                + ", sideralDate=" + sideralDate + ", hourDescription=" + hourDescription + ", hourOrder=" + hourOrder
                + ", timePeriod=" + timePeriod + ", whiteIcon=" + whiteIcon + ", blackIcon=" + blackIcon + ")";
    }

}
