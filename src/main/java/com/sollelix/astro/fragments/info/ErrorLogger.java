/*
 * Serves as the shared error handler for the hours load, sending each failure to the crash log
 * prefixed with FitHoursViewModel's tag and the throwable's text.
 */
package com.sollelix.astro.fragments.info;

import com.sollelix.astro.utils.AndroidUtilsKt;

import io.reactivex.functions.Consumer;

final class ErrorLogger implements Consumer<Throwable> {

    public static final ErrorLogger INSTANCE = new ErrorLogger();

    @Override
    public final void accept(Throwable e) {
        AndroidUtilsKt.logCrash(FitHoursViewModel.getTag() + ": error getting hours info: " + e);
    }

}
