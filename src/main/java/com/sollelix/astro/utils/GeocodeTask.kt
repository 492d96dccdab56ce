/*
 * Looks up a place name with the platform Geocoder off the main thread and passes the outcome to a
 * callback given as the first execute argument. doInBackground stores the callback and returns the
 * list, and onPostExecute then calls the callback with it on the main thread.
 */
package com.sollelix.astro.utils

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.AsyncTask
import java.io.IOException

class GeocodeTask(private val context: Context, private val address: String) : AsyncTask<(ArrayList<Any>) -> Unit, Void, ArrayList<Any>>() {

    private var results: ArrayList<Array<String>>? = null;
    private var callback: ((ArrayList<Any>) -> Unit)? = null;

    override fun doInBackground(vararg params: ((ArrayList<Any>) -> Unit)): ArrayList<Any> {
        callback = params[0];
        val geocoder: Geocoder = Geocoder(context);
        val addresses: List<Address>;
        results = ArrayList();
        try {
            addresses = geocoder.getFromLocationName(address, 5);
            if (!addresses.isEmpty()) {
                val country = addresses[0].countryName;
                val addressLine = addresses[0].getAddressLine(0)
                val latitude = addresses[0].latitude;
                val longitude = addresses[0].longitude;
                // Only the first of up to five matches is kept, as address line, country, latitude
                // and longitude strings; no match or an IOException leaves the list empty.
                results!!.add(arrayOf(addressLine, country, latitude.toString(), longitude.toString()));
            }
        } catch (e: IOException) {
            e.printStackTrace();
        }

        return results as ArrayList<Any>;
    }

    override fun onPostExecute(result: ArrayList<Any>) {
        super.onPostExecute(result)
        callback?.invoke(result);
    }

}
