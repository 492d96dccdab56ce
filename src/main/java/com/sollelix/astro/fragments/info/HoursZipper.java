/*
 * Combines the two zipped lists into a Pair without copying them. The first source becomes the
 * pair's first element, which loadFitHours uses for the daytime hours.
 */
package com.sollelix.astro.fragments.info;

import io.reactivex.functions.BiFunction;

import java.util.List;

import kotlin.Pair;

final class HoursZipper implements BiFunction<List<FitHoursResponse>, List<FitHoursResponse>, Pair<List<FitHoursResponse>, List<FitHoursResponse>>> {

    public static final HoursZipper INSTANCE = new HoursZipper();

    @Override
    public final Pair<List<FitHoursResponse>, List<FitHoursResponse>> apply(List<FitHoursResponse> dayHours, List<FitHoursResponse> nightHours) {
        return new Pair<>(dayHours, nightHours);
    }

}
