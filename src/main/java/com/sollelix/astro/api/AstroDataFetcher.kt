/*
 * Looks up a coordinate's time zone over HTTP. fetch reads the service URL on the calling thread,
 * runs request on a new thread, and posts the outcome through a main-looper Handler. A non-200
 * status, a null Gson result or any exception reaches the callback as onError.
 */
package com.sollelix.astro.api

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.sollelix.astro.R
import com.sollelix.astro.callbacks.AstroDataCallback
import com.sollelix.astro.models.AstroResponse
import com.sollelix.astro.utils.getString
import com.sollelix.astro.utils.logCrash
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Asks the time-zone service (R.string.timezone_api_url) for the zone of a coordinate, off the
 * main thread; the callback runs on the main thread.
 */
class AstroDataFetcher {

    fun fetch(lat: String, lon: String, cb: AstroDataCallback) {
        // Read before the thread starts, so the resource lookup happens on the caller's thread.
        val baseUrl = getString(R.string.timezone_api_url)
        Thread {
            val response = try {
                request(baseUrl, lat, lon)
            } catch (e: Exception) {
                logCrash("AstroDataFetcher: lookup failed: $e")
                null
            }
            // The position is the device's own location, so the answer is flagged as such.
            Handler(Looper.getMainLooper()).post {
                if (response != null) cb.onSuccess(response, true) else cb.onError()
            }
        }.start()
    }

    private fun request(baseUrl: String, lat: String, lon: String): AstroResponse? {
        // Example: lat "51.5" and lon "0.1" become location=51.5%2C0.1, because URLEncoder turns
        // the comma into %2C. The timestamp is the current time in whole seconds.
        val url = URL(baseUrl + "?location=" + URLEncoder.encode("$lat,$lon", "UTF-8") +
                "&timestamp=" + System.currentTimeMillis() / 1000)
        val connection = url.openConnection() as HttpURLConnection
        // Both the connect and the read phase give up after 15 s. The resulting timeout exception
        // is caught in fetch, so a stalled server ends in onError.
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return null
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            return Gson().fromJson(body, AstroResponse::class.java)
        } finally {
            // Runs on every path, including the early null return and a throw from readText or
            // Gson.
            connection.disconnect()
        }
    }

    companion object {
        private const val TIMEOUT_MS = 15000
    }
}
