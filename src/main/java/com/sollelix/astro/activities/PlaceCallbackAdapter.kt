package com.sollelix.astro.activities

import com.sollelix.astro.listeners.AstroDataCallback
import com.sollelix.astro.models.AstroResponse

class PlaceCallbackAdapter(private val callback: MapActivity.LoadListener?) : AstroDataCallback {
    override fun onFailure() {
        callback?.onFinished()
    }

    /**
     * A null response is ignored, so the listener gets neither a result nor onFinished.
     */
    override fun onSuccess(response: AstroResponse?, cached: Boolean) {
        if (response != null) {
            // Throws if a non-null response has no address.
            callback?.onResult(response.address!!)
        }
    }
}
