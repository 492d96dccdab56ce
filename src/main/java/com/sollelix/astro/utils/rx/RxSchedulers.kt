package com.sollelix.astro.utils.rx

import io.reactivex.Scheduler

/**
 * Schedulers for background work and for delivering results to the UI.
 */
interface RxSchedulers {
    /**
     * Scheduler for subscribe-side work.
     */
    fun io(): Scheduler

    /**
     * Scheduler for observing results; views may only be touched there.
     */
    fun mainThread(): Scheduler
}
