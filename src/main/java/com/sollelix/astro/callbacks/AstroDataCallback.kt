package com.sollelix.astro.callbacks

import com.sollelix.astro.models.AstroResponse

/**
 * Result of AstroDataFetcher.fetch, delivered on the main thread. An answer goes to onSuccess,
 * which forwards to onResult; a failed lookup goes to onError, which forwards to onFailure.
 */
interface AstroDataCallback {
    /**
     * Does nothing by default. Override this rather than onSuccess to get every answer.
     */
    fun onResult(response: AstroResponse?, isDevice: Boolean) {}

    /**
     * The flag arrives as cached and is passed on unchanged as isDevice.
     */
    fun onSuccess(response: AstroResponse?, cached: Boolean) = onResult(response, cached)

    fun onError() = onFailure()

    fun onFailure() {}
}
