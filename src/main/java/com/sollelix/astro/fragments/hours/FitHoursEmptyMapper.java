/*
 * Used as one shared, stateless instance in FitHoursViewModel's save chain; errors emitted by the
 * repository's source travel down that chain to its error consumer.
 */
package com.sollelix.astro.fragments.hours;

import com.sollelix.astro.models.PlanetsFitModel;
import com.sollelix.astro.utils.FitInfoRepository;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import kotlin.Pair;

/**
 * Ignores the inserted row's id and switches to the repository's fit info stream.
 */
final class FitHoursEmptyMapper<T, R> implements Function<Long, SingleSource<? extends Pair<? extends PlanetsFitModel, ? extends PlanetsFitModel>>> {

    @Override
    public final SingleSource<? extends Pair<PlanetsFitModel, PlanetsFitModel>> apply(Long it) {
        return FitInfoRepository.INSTANCE.observeFitInfo();
    }

    /**
     * The raw-typed singleton lets one instance fit the chain's generic flatMap signature.
     */
    public static final FitHoursEmptyMapper INSTANCE = new FitHoursEmptyMapper<>();
}
