/*
 * Assigns an interactor into FitHoursViewModel's public field, which fetchFitHours later
 * dereferences.
 */
package com.sollelix.astro.fragments.info;

public final class FitHoursInjector {

    public static final void injectFitHoursInteractor(FitHoursViewModel fitHoursViewModel,FitHoursInteractor fitHoursInteractor) {
        fitHoursViewModel.fitHoursInteractor = fitHoursInteractor;
    }

}
