/*
 * Records whether a planetary hour fit and refreshes the combined fit statistics. loadFitHours
 * builds a FitHours row and inserts it through the injected FitHoursInteractor. It then reads the
 * current fit pair from FitInfoRepository, applies the move through PlanetsFitModel, and saves and
 * logs the result, keeping the subscription in a CompositeDisposable. getFitHours reads a single
 * stored hour, and getPlanetIndex maps localized planet names to an index from 0 to 6.
 */
package com.sollelix.astro.fragments.hours;

import androidx.lifecycle.ViewModel;

import com.sollelix.astro.R;
import com.sollelix.astro.di.AppComponentKt;
import com.sollelix.astro.fragments.info.FitHoursInteractor;
import com.sollelix.astro.models.PlanetsFitModel;
import com.sollelix.astro.data.persistence.hours.FitHours;
import com.sollelix.astro.utils.AndroidUtilsKt;

import java.util.HashMap;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class FitHoursViewModel extends ViewModel {

    /**
     * Set by component injection in the constructor; both methods that use the interactor throw
     * UninitializedPropertyAccessException while it is null.
     */
    public FitHoursInteractor fitHoursInteractor;

    private final CompositeDisposable disposables = new CompositeDisposable();

    public final Single<FitHours> getFitHours(int hourOrder, String dateString) {
        FitHoursInteractor interactor = fitHoursInteractor;
        if (interactor != null) {
            return interactor.loadHour(hourOrder, dateString);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("fitHoursInteractor");
            throw null;
        }
    }

    /**
     * The chain inserts the hour, switches to the repository's fit info, builds the
     * fit/notFit map, saves it, then logs. The callback runs while the map is built, before the
     * save.
     */
    public final void loadFitHours(int hourOrder, String dateString, int planetIndex, boolean fit, final boolean isShowAll, final Function0<Unit> callback) {
        // The same row instance is later passed to buildFitMap, so the move that gets applied
        // matches the row that was inserted.
        final FitHours fitHours = FitHours.Companion.create(dateString, hourOrder, planetIndex, fit);
        FitHoursInteractor interactor = fitHoursInteractor;
        if (interactor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fitHoursInteractor");
            throw null;
        }
        // Errors from the insert, the repository or the map step skip the save and go to
        // FitHoursErrorLogger; the success logger sees the map only after FitHoursSaver has stored
        // it.
        disposables.add(interactor.insertHour(fitHours).flatMap(FitHoursEmptyMapper.INSTANCE).map(new Function<Pair<PlanetsFitModel, PlanetsFitModel>, HashMap<String, PlanetsFitModel>>() {
            @Override
            public HashMap<String, PlanetsFitModel> apply(Pair<PlanetsFitModel, PlanetsFitModel> planets) {
                return buildFitMap(fitHours, planets, isShowAll, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        callback.invoke();
                        return Unit.INSTANCE;
                    }
                });
            }
        }).doOnSuccess(FitHoursSaver.INSTANCE).subscribe(FitHoursSuccessLogger.INSTANCE, FitHoursErrorLogger.INSTANCE));
    }

    /**
     * Compares against localized string resources, so the result follows the device language: the
     * Moon's name in the current locale gives 1, and Saturn's gives 6. Any unmatched name,
     * including null, falls back to 0, the same index as the Sun.
     */
    public final int getPlanetIndex(String planet) {
        int index;
        if (Intrinsics.areEqual(planet, AndroidUtilsKt.getString(R.string.sun))) {
            index = 0;
        } else if (Intrinsics.areEqual(planet, AndroidUtilsKt.getString(R.string.moon))) {
            index = 1;
        } else if (Intrinsics.areEqual(planet, AndroidUtilsKt.getString(R.string.mars))) {
            index = 2;
        } else if (Intrinsics.areEqual(planet, AndroidUtilsKt.getString(R.string.mercury))) {
            index = 3;
        } else if (Intrinsics.areEqual(planet, AndroidUtilsKt.getString(R.string.jupiter))) {
            index = 4;
        } else if (Intrinsics.areEqual(planet, AndroidUtilsKt.getString(R.string.venus))) {
            index = 5;
        } else {
             index = Intrinsics.areEqual(planet, AndroidUtilsKt.getString(R.string.saturn)) ? 6 : 0;
        }

        return index;
    }

    private final HashMap<String, PlanetsFitModel> buildFitMap(FitHours fitHours, Pair<PlanetsFitModel, PlanetsFitModel> planets, boolean isShowAll, Function0<Unit> callback) {
        Pair<PlanetsFitModel, PlanetsFitModel> fitPair = PlanetsFitModel.Companion.applyMove(fitHours, planets, isShowAll);
        callback.invoke();
        // The keys fit and notFit hold the first and second model of the pair returned by
        // applyMove.
        return MapsKt.hashMapOf(TuplesKt.to("fit", fitPair.getFirst()), TuplesKt.to("notFit", fitPair.getSecond()));
    }

    private static final String TAG = "a";

    public static final String getTag() {
        return TAG;
    }

    public FitHoursViewModel() {
        AppComponentKt.getComponent().inject(this);
    }
}
