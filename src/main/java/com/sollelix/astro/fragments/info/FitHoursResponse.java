/*
 * Pairs an hour-master string with a count, the element type of the DAO's master-count query. The
 * master is mutable, and the view model's assignPlanetNames uses the setter to replace a stored
 * index with a display name. Equality and hashing cover both fields.
 */
package com.sollelix.astro.fragments.info;

import java.util.Objects;

public final class FitHoursResponse {

    private final int count;

    private String hourMaster;

    public final int getCount() {
        return this.count;
    }

    public final String getHourMaster() {
        return this.hourMaster;
    }

    public final void setHourMaster(String hourMaster) {
        this.hourMaster = hourMaster;
    }

    public FitHoursResponse(String hourMaster, int count) {
        this.hourMaster = hourMaster;
        this.count = count;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FitHoursResponse)) {
            return false;
        }
        FitHoursResponse other = (FitHoursResponse) o;
        return Objects.equals(hourMaster, other.hourMaster) && count == other.count;
    }

    @Override
    public int hashCode() {
        // A null master contributes 0, so for example a null master with count 3 hashes to 3.
        return (hourMaster != null ? hourMaster.hashCode() : 0) * 31 + count;
    }

    @Override
    public String toString() {
        return "FitHoursResponse(hourMaster=" + hourMaster + ", count=" + count + ")";
    }

}
