/*
 * Loads the day and night hour-master counts through FitHoursInteractor and replaces each stored
 * planet index with a localized planet name. loadFitHours runs both fetches, waits for both, and
 * hands the two lists to a callback as one pair. A failure in either fetch goes to ErrorLogger
 * instead of the callback. The subscription is held in a CompositeDisposable that onCleared
 * disposes, so a result arriving after clearing is not delivered.
 */
package com.sollelix.astro.fragments.info;

import androidx.lifecycle.ViewModel;

import com.sollelix.astro.R;
import com.sollelix.astro.di.AppComponentKt;
import com.sollelix.astro.utils.AndroidUtilsKt;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FitHoursViewModel extends ViewModel {

    private final CompositeDisposable disposables = new CompositeDisposable();


    /**
     * Must be non-null before fetchFitHours or loadFitHours runs, since both reach it without a
     * check.
     */
    public FitHoursInteractor fitHoursInteractor;

    public static final String getTag() {
        return TAG;
    }

    private static final String TAG = "c";

    public FitHoursViewModel() {
        AppComponentKt.getComponent().inject(this);
    }

    /**
     * Mutates each input element in place and copies the same references into a new list, so the
     * input list is renamed too. Running it twice on one list would turn every name into the sun
     * fallback, because a name is not an index.
     */
    private final List<FitHoursResponse> assignPlanetNames(List<FitHoursResponse> hours) {
        List<FitHoursResponse> result = new ArrayList<>();

        for (FitHoursResponse planet : hours) {
            planet.setHourMaster(this.planetName(planet.getHourMaster()));
            result.add(planet);
        }

        return result;
    }

    // Maps a stored planet index to its localized name; unknown indices fall back to the sun.
    private final String planetName(String hourMaster) {
        // A one-character string's hashCode is its char code, so each case label is the hash of
        // the digit tested inside it. The equals check rejects other strings that share that hash,
        // and a null hourMaster throws here.
        switch (hourMaster.hashCode()) {
            case 48:
                if (hourMaster.equals("0")) {
                    return AndroidUtilsKt.string(R.string.sun);
                }
                break;
            case 49:
                if (hourMaster.equals("1")) {
                    return AndroidUtilsKt.string(R.string.moon);
                }
                break;
            case 50:
                if (hourMaster.equals("2")) {
                    return AndroidUtilsKt.string(R.string.mars);
                }
                break;
            case 51:
                if (hourMaster.equals("3")) {
                    return AndroidUtilsKt.string(R.string.mercury);
                }
                break;
            case 52:
                if (hourMaster.equals("4")) {
                    return AndroidUtilsKt.string(R.string.jupiter);
                }
                break;
            case 53:
                if (hourMaster.equals("5")) {
                    return AndroidUtilsKt.string(R.string.venus);
                }
                break;
            case 54:
                if (hourMaster.equals("6")) {
                    return AndroidUtilsKt.string(R.string.saturn);
                }
        }

        return AndroidUtilsKt.string(R.string.sun);
    }

    public final io.reactivex.Single<List<FitHoursResponse>> fetchFitHours(boolean dayTime) {
        return fitHoursInteractor.getNeededHours(dayTime).map(new Function<List<FitHoursResponse>, List<FitHoursResponse>>() {
            @Override
            public final List<FitHoursResponse> apply(List<FitHoursResponse> it) {
                return assignPlanetNames(it);
            }
        });
    }


    public final void loadFitHours(Function1<? super Pair<? extends List<FitHoursResponse>, ? extends List<FitHoursResponse>>, Unit> callback) {
        // Day results come first in the pair because fetchFitHours(true) is the zip's first
        // source, matching HoursZipper's argument order.
        disposables.add(io.reactivex.Single.zip(fetchFitHours(true),fetchFitHours(false),HoursZipper.INSTANCE).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new PairConsumer(callback), ErrorLogger.INSTANCE));
    }

    @Override
    protected void onCleared() {
        disposables.dispose();
    }


}
