package com.sollelix.astro.tasks

import android.app.Activity
import android.location.Geocoder
import com.sollelix.astro.adapters.AddressAdapter
import java.io.IOException

/**
 * Geocodes the query with the platform Geocoder on a worker thread, as utils/GeocodeTask does, and
 * hands the matches to the adapter and the callback on the UI thread. Each match becomes one
 * adapter row: a list holding [address line, country, latitude, longitude].
 */
class AddressSearchTask(
    private val activity: Activity,
    private var query: String,
    private val adapter: AddressAdapter?,
    private val callback: SearchCallback
) : Runnable {

    /**
     * Only stores the query. Nothing is searched until run is called again.
     */
    fun setQuery(query: String) {
        this.query = query
    }

    override fun run() {
        // Snapshot the query so the worker geocodes one value, and the UI step can tell whether
        // setQuery replaced it in the meantime.
        val searched = query
        Thread {
            val results = ArrayList<Any>()
            // A blank query skips the lookup but still reports an empty list, which clears the
            // adapter.
            if (searched.isNotBlank()) {
                try {
                    // At most five matches. A null list from the Geocoder counts as no matches.
                    for (address in Geocoder(activity).getFromLocationName(searched, 5) ?: emptyList()) {
                        // Falls back to the feature name, then to the query itself, so a row
                        // always has a name.
                        val name = address.getAddressLine(0) ?: address.featureName ?: searched
                        results.add(arrayListOf(arrayOf(name, address.countryName ?: "",
                            address.latitude.toString(), address.longitude.toString())))
                    }
                } catch (e: IOException) {
                    // A failed lookup still reports, with whatever matches were gathered before
                    // the failure, possibly none.
                    e.printStackTrace()
                }
            }
            activity.runOnUiThread {
                // A result for a query that was replaced meanwhile is dropped; the newer run reports.
                if (searched == query && !activity.isFinishing) {
                    adapter?.clear()
                    adapter?.addAll(results)
                    callback.onResult(results)
                }
            }
        }.start()
    }

    interface SearchCallback {
        fun onResult(arrayList: ArrayList<Any>)
    }
}
