package com.sollelix.astro.rx

import com.sollelix.astro.utils.logCrash
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * End of the address-input text stream: the searches themselves are started in doOnNext, so only
 * a failure of the stream is logged here.
 */
class SearchObserver : Observer<CharSequence> {
    /**
     * The Disposable is not kept, so this observer cannot end the subscription itself.
     */
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(text: CharSequence) {}

    /**
     * An error ends the stream, so later input starts no more searches.
     */
    override fun onError(e: Throwable) {
        logCrash("SearchObserver: ${e.message}")
    }

    override fun onComplete() {}
}
