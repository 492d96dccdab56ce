/*
 * doOnSuccess step in FitHoursViewModel's chain that persists the fit/notFit map through
 * FitInfoRepository before the success logger receives the same map.
 */
package com.sollelix.astro.fragments.hours;

import com.sollelix.astro.models.PlanetsFitModel;
import com.sollelix.astro.utils.FitInfoRepository;

import java.util.HashMap;

import io.reactivex.functions.Consumer;

final class FitHoursSaver implements Consumer<HashMap<String, PlanetsFitModel>> {

    @Override
    public final void accept(HashMap<String, PlanetsFitModel> it) {
        FitInfoRepository.INSTANCE.saveFitInfo(it);
    }

    public static final FitHoursSaver INSTANCE = new FitHoursSaver();
}
