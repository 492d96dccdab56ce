/*
 * Final success consumer of FitHoursViewModel's chain: it records the saved fit/notFit map through
 * logCrash, prefixed with the view model's tag, after FitHoursSaver has run.
 */
package com.sollelix.astro.fragments.hours;

import com.sollelix.astro.models.PlanetsFitModel;
import com.sollelix.astro.utils.AndroidUtilsKt;

import java.util.HashMap;

import io.reactivex.functions.Consumer;

final class FitHoursSuccessLogger implements Consumer<HashMap<String, PlanetsFitModel>> {

    @Override
    public final void accept(HashMap<String, PlanetsFitModel> it) {
        AndroidUtilsKt.logCrash(FitHoursViewModel.getTag() + ": set items to remote " + it);
    }

    public static final FitHoursSuccessLogger INSTANCE = new FitHoursSuccessLogger();
}
