/*
 * Wraps FitHoursDao reads and inserts in RxJava Singles that do their work on the io scheduler and
 * deliver their result on the Android main thread. Callers therefore subscribe from the UI and get
 * results back there. The view model calls getNeededHours once for its day list and once for its
 * night list.
 */
package com.sollelix.astro.fragments.info;

import com.sollelix.astro.data.persistence.hours.FitHours;
import com.sollelix.astro.data.persistence.hours.FitHoursDao;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public final class FitHoursInteractor {

    private final FitHoursDao repository;

    public FitHoursInteractor(FitHoursDao repository) {
        this.repository = repository;
    }

    public final Single<FitHours> loadHour(int hourOrder, String sideralDate) {
        // The query runs on the io scheduler and its result is delivered on the
        // Android main thread.
        return repository.getByOrderAndDate(hourOrder, sideralDate).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public final FitHoursDao getRepository() {
        return this.repository;
    }

    public final Single<List<FitHoursResponse>> getNeededHours(boolean day) {
        return repository.getMasterCounts(day).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public final Single<Long> insertHour(FitHours fitHours) {
        // fromCallable defers the blocking insert until subscription, so nothing is written unless
        // the returned Single is subscribed. The emitted Long is whatever the DAO's insert
        // returns.
        return Single.fromCallable(new Callable<Long>() {
            @Override
            public final Long call() {
                return getRepository().insert(fitHours);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
