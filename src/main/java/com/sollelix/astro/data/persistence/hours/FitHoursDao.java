/*
 * Room data-access contract for FitHours rows: insert a row, count masters per fit flag, and look
 * up one row by order and date.
 */
package com.sollelix.astro.data.persistence.hours;

import java.util.List;

import com.sollelix.astro.fragments.info.FitHoursResponse;

import io.reactivex.Single;

public interface FitHoursDao {

    long insert(FitHours fitHours);

    Single<List<FitHoursResponse>> getMasterCounts(boolean fit);

    Single<FitHours> getByOrderAndDate(int order, String date);
}
