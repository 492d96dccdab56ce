/*
 * Forwards the last-location task's result, possibly null, to the callback unchanged.
 */
package com.sollelix.astro.activities

import android.location.Location
import com.google.android.gms.tasks.OnSuccessListener

class LocationSuccessListener(
    private val callback: (Location?) -> Unit
) : OnSuccessListener<Location> {
    override fun onSuccess(result: Location?) {
        callback(result)
    }
}
