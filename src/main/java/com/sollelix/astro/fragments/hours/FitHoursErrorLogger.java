package com.sollelix.astro.fragments.hours;

import com.sollelix.astro.utils.AndroidUtilsKt;

import io.reactivex.functions.Consumer;

/**
 * Runs on error; the throwable is added to the message.
 */
final class FitHoursErrorLogger implements Consumer<Throwable> {

    @Override
    public final void accept(Throwable it) {
        AndroidUtilsKt.logCrash(FitHoursViewModel.getTag() + ": error inserting new hour: " + it);
    }

    public static final FitHoursErrorLogger INSTANCE = new FitHoursErrorLogger();
}
