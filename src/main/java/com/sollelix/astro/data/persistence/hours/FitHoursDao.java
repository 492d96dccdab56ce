package com.sollelix.astro.data.persistence.hours;

import java.util.List;

import com.sollelix.astro.fragments.info.FitHoursResponse;

import l.b.l_2;

/**
 * Room data access for FitHours rows; queries are returned as lazy single-value streams.
 */
public interface FitHoursDao {

    long insert(FitHours fitHours);

    /**
     * One row per hourMaster with its count, filtered by fit.
     */
    l_2<List<FitHoursResponse>> getMasterCounts(boolean fit);

    /**
     * Errors with an empty-result exception when no row matches.
     */
    l_2<FitHours> getByOrderAndDate(int order, String date);
}
