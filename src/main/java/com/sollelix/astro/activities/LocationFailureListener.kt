/*
 * Reports any failure of the last-location task to the callback as null.
 */
package com.sollelix.astro.activities

import android.location.Location
import com.google.android.gms.tasks.OnFailureListener

class LocationFailureListener(private val callback: (Location?) -> Unit) : OnFailureListener {
    override fun onFailure(e: Exception) {
        callback(null)
    }
}
