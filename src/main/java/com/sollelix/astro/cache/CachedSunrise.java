/*
 * Holds one cached sunrise record: a date string paired with a CachedSunriseValues of times. It is
 * shaped for Gson, so the date is read from and written to the JSON key "sideralDate" and the
 * times to "values". Equality and hashing are by value over both fields and tolerate nulls.
 */
package com.sollelix.astro.cache;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class CachedSunrise {

    @SerializedName("sideralDate")
    private String date;
    @SerializedName("values")
    private CachedSunriseValues values;

    public CachedSunrise(String date, CachedSunriseValues values) {
        this.date = date;
        this.values = values;
    }

    public final String getDate() {
        return this.date;
    }

    public final CachedSunriseValues getValues() {
        return this.values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CachedSunrise)) {
            return false;
        }
        CachedSunrise other = (CachedSunrise) o;
        return Objects.equals(date, other.date) && Objects.equals(values, other.values);
    }

    @Override
    public int hashCode() {
        // A null field contributes 0, so two instances with both fields null are equal and both
        // hash to 0.
        int result = date != null ? date.hashCode() : 0;
        return result * 31 + (values != null ? values.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "CachedSunrise(date=" + date + ", values=" + values + ")";
    }

}
