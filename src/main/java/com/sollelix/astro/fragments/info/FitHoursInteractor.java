package com.sollelix.astro.fragments.info;

import com.sollelix.astro.data.persistence.hours.FitHours;
import com.sollelix.astro.data.persistence.hours.FitHoursDao;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.Callable;

import l.b.l_2;

public final class FitHoursInteractor {

    private final FitHoursDao repository;

    public FitHoursInteractor(FitHoursDao repository) {
        this.repository = repository;
    }

    public final l_2<FitHours> loadHour(int hourOrder, String sideralDate) {
        // The query runs on the scheduler from l.b.x.a.c() and its result is delivered on the
        // Android main thread.
        return repository.getByOrderAndDate(hourOrder, sideralDate).m(l.b.x.a.c()).j(AndroidSchedulers.mainThread());
    }

    public final FitHoursDao getRepository() {
        return this.repository;
    }

    public final l_2<List<FitHoursResponse>> getNeededHours(boolean day) {
        return repository.getMasterCounts(day).m(l.b.x.a.c()).j(AndroidSchedulers.mainThread());
    }

    /**
     * Runs the insert in a Callable so it runs on the background scheduler and not on the caller's
     * thread; it emits the value that insert returns.
     */
    public final l_2<Long> fetchTimestamp(FitHours fitHours) {
        return l_2.h(new Callable<Long>() {
            @Override
            public final Long call() {
                return getRepository().insert(fitHours);
            }
        }).m(l.b.x.a.c()).j(AndroidSchedulers.mainThread());
    }

}
