package com.sollelix.astro.fragments.hours;

import com.sollelix.astro.models.PlanetsFitModel;
import com.sollelix.astro.utils.FitInfoRepository;

import l.b.p_2;
import l.b.t.d;

import n.m_2;

/**
 * Ignores the fetched timestamp value and switches to the repository's fit info stream.
 */
final class FitHoursEmptyMapper<T, R> implements d<Long, p_2<? extends m_2<? extends PlanetsFitModel, ? extends PlanetsFitModel>>> {

    @Override
    public final p_2<? extends m_2<PlanetsFitModel, PlanetsFitModel>> a(Long it) {
        return FitInfoRepository.INSTANCE.observeFitInfo();
    }

    public static final FitHoursEmptyMapper INSTANCE = new FitHoursEmptyMapper<>();
}
