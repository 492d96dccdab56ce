/*
 * Stores the three long times of one cached sunrise entry under the Gson keys "rise_time",
 * "sun_set_time" and "tomorrow_rise_time", with value-based equality, hashing and text.
 */
package com.sollelix.astro.cache;

import com.google.gson.annotations.SerializedName;

public final class CachedSunriseValues {

    @SerializedName("rise_time")
    private long riseTime;
    @SerializedName("sun_set_time")
    private long sunSetTime;
    @SerializedName("tomorrow_rise_time")
    private long tomorrowRiseTime;

    /**
     * The argument order differs from the field order: the second argument is tomorrow's rise time
     * and the third is the sunset, so swapping them at a call site still compiles.
     */
    public CachedSunriseValues(long riseTime, long tomorrowRiseTime, long sunSet) {
        this.riseTime = riseTime;
        this.tomorrowRiseTime = tomorrowRiseTime;
        this.sunSetTime = sunSet;
    }

    public final long getRiseTime() {
        return this.riseTime;
    }
    public final long getSunSetTime() {
        return this.sunSetTime;
    }

    public final long getTomorrowRiseTime() {
        return this.tomorrowRiseTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CachedSunriseValues)) {
            return false;
        }
        CachedSunriseValues other = (CachedSunriseValues) o;
        return riseTime == other.riseTime && tomorrowRiseTime == other.tomorrowRiseTime && sunSetTime == other.sunSetTime;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the order rise, tomorrow rise, sunset, multiplying by 31 between
        // each, which is the same order equals compares them in.
        return (Long.hashCode(riseTime) * 31 + Long.hashCode(tomorrowRiseTime)) * 31 + Long.hashCode(sunSetTime);
    }

    @Override
    public String toString() {
        return "CachedSunriseValues(riseTime=" + riseTime + ", tomorrowRiseTime=" + tomorrowRiseTime + ", sunSet=" + sunSetTime + ")";
    }

}
