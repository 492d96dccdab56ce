package com.sollelix.astro.activities

import com.sollelix.astro.callbacks.AstroDataCallback
import com.sollelix.astro.models.AstroResponse

class PlaceCallbackAdapter(private val callback: MapActivity.LoadListener?) : AstroDataCallback {
    override fun onFailure() {
        callback?.onFinished()
    }

    /**
     * A null response counts as a failed lookup and reports onFinished.
     */
    override fun onResult(response: AstroResponse?, cached: Boolean) {
        if (response != null) {
            callback?.onResult(response.timeZone)
        } else callback?.onFinished()
    }
}
