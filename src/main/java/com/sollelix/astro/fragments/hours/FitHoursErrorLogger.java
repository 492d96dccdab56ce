package com.sollelix.astro.fragments.hours;

import com.sollelix.astro.utils.AndroidUtilsKt;

import l.b.t.c;

/**
 * Runs on error; the throwable itself is not included in the message.
 */
final class FitHoursErrorLogger<T> implements c<Throwable> {

    @Override
    public final void a(Throwable it) {
        AndroidUtilsKt.logCrash(FitHoursViewModel.getTag() + ": error inserting new hour");
    }

    public static final FitHoursErrorLogger INSTANCE = new FitHoursErrorLogger<>();
}
