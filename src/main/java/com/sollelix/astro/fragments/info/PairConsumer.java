/*
 * Forwards the zipped day and night pair unchanged to the caller's callback on success and ignores
 * whatever the callback returns. It runs on the main thread that loadFitHours observes on.
 */
package com.sollelix.astro.fragments.info;

import io.reactivex.functions.Consumer;

import java.util.List;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

final class PairConsumer implements Consumer<Pair<? extends List<FitHoursResponse>, ? extends List<FitHoursResponse>>> {

    final Function1 callback;

    PairConsumer(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Pair<? extends List<FitHoursResponse>, ? extends List<FitHoursResponse>> pair) {
        callback.invoke(pair);
    }

}
