package com.sollelix.astro.fragments.hours;

import androidx.lifecycle.ViewModel;

import com.sollelix.astro.R;
import com.sollelix.astro.di.AppComponentKt;
import com.sollelix.astro.fragments.info.FitHoursInteractor;
import com.sollelix.astro.models.PlanetsFitModel;
import com.sollelix.astro.data.persistence.hours.FitHours;
import com.sollelix.astro.utils.AndroidUtilsKt;

import java.util.HashMap;

import l.b.l_2;
import l.b.t.d;

import n.b0.d.j_2;
import n.m_2;
import n.r_2;
import n.v;
import n.x.x;

/**
 * Loads and splits the planets that fit an hour, then saves the result, with subscriptions held in
 * one container.
 */
public final class FitHoursViewModel extends ViewModel {

    public FitHoursInteractor fitHoursInteractor;

    /**
     * Holds the fetch subscription.
     */
    private final l.b.r.b disposables = new l.b.r.b();

    public final l_2<FitHours> getFitHours(int timestamp, String dateString) {
        FitHoursInteractor interactor = fitHoursInteractor;
        if (interactor != null) {
            return interactor.loadHour(timestamp, dateString);
        } else {
            j_2.r("fitHoursInteractor");
            throw null;
        }
    }

    /**
     * The chain fetches the timestamp, switches to the repository's fit info, builds the
     * fit/notFit map, saves it, then logs. The callback runs while the map is built, before the
     * save.
     */
    public final void loadFitHours(int timestamp, String dateString, int planetIndex, boolean fit, final boolean isShowAll, final n.b0.c.a<v> callback) {
        final FitHours fitHours = FitHours.Companion.create(dateString, timestamp, planetIndex, fit);
        FitHoursInteractor interactor = fitHoursInteractor;
        if (interactor == null) {
            j_2.r("fitHoursInteractor");
            throw null;
        }
        disposables.b(interactor.fetchTimestamp(fitHours).g(FitHoursEmptyMapper.INSTANCE).i(new d<m_2<PlanetsFitModel, PlanetsFitModel>, HashMap<String, PlanetsFitModel>>() {
            @Override
            public HashMap<String, PlanetsFitModel> a(m_2<PlanetsFitModel, PlanetsFitModel> planets) {
                return buildFitMap(fitHours, planets, isShowAll, new n.b0.c.a<v>() {
                    @Override
                    public v invoke() {
                        callback.invoke();
                        return v.a;
                    }
                });
            }
        }).c(FitHoursSaver.INSTANCE).k(FitHoursSuccessLogger.INSTANCE, FitHoursErrorLogger.INSTANCE));
    }

    /**
     * Matches against localized strings, so the planet name must come from the same resources. The
     * order is sun 0, moon 1, mars 2, mercury 3, jupiter 4, venus 5, saturn 6.
     */
    public final int getPlanetIndex(String planet) {
        int index;
        if (j_2.b(planet, AndroidUtilsKt.getString(R.string.sun))) {
            index = 0;
        } else if (j_2.b(planet, AndroidUtilsKt.getString(R.string.moon))) {
            index = 1;
        } else if (j_2.b(planet, AndroidUtilsKt.getString(R.string.mars))) {
            index = 2;
        } else if (j_2.b(planet, AndroidUtilsKt.getString(R.string.mercury))) {
            index = 3;
        } else if (j_2.b(planet, AndroidUtilsKt.getString(R.string.jupiter))) {
            index = 4;
        } else if (j_2.b(planet, AndroidUtilsKt.getString(R.string.venus))) {
            index = 5;
        } else {
             // An unknown name falls back to 0, the same index as the sun.
             index = j_2.b(planet, AndroidUtilsKt.getString(R.string.saturn)) ? 6 : 0;
        }

        return index;
    }

    /**
     * Returns a map with the keys "fit" and "notFit", taken from the first and second parts of the
     * split pair.
     */
    private final HashMap<String, PlanetsFitModel> buildFitMap(FitHours fitHours, m_2<PlanetsFitModel, PlanetsFitModel> planets, boolean isShowAll, n.b0.c.a<v> callback) {
        m_2<PlanetsFitModel, PlanetsFitModel> fitPair = PlanetsFitModel.Companion.splitByFit(fitHours, planets, isShowAll);
        callback.invoke();
        return x.e(r_2.a("fit", fitPair.c()), r_2.a("notFit", fitPair.d()));
    }

    private static final String TAG = "a";

    public static final String getTag() {
        return TAG;
    }

    public FitHoursViewModel() {
        AppComponentKt.getComponent().inject(this);
    }
}
