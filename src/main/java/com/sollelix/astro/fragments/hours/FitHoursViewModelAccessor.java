package com.sollelix.astro.fragments.hours;

import com.sollelix.astro.fragments.info.FitHoursInteractor;

// Sets the injected field from outside the view model.
public final class FitHoursViewModelAccessor {

    /**
     * Replaces the interactor that injection set.
     */
    public static void setFitHoursInteractor(FitHoursViewModel accessee, FitHoursInteractor value) {
        accessee.fitHoursInteractor = value;
    }
}
