/*
 * Base activity that inflates each subclass's layout and sends an explicit broadcast to
 * ClockUpdateReceiver on every creation. It offers shared helpers: a last-location lookup, a
 * location-settings check, a cached view lookup, snackbar and toast messages, and address loading
 * that depends on connectivity. checkLocationSettings must fail before resolveLocationSettings can
 * do anything, because the failed check stores the exception that resolution reads.
 */
package com.sollelix.astro.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.location.Address
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.material.snackbar.Snackbar
import com.sollelix.astro.AstroApp
import com.sollelix.astro.R
import com.sollelix.astro.api.AstroDataFetcher
import com.sollelix.astro.receivers.ClockUpdateReceiver
import com.sollelix.astro.utils.ResourceUtils

abstract class BaseActivity : AppCompatActivity() {
    protected var offline: Boolean = false
    protected var latitude: Double? = null
    protected var longitude: Double? = null
    /**
     * Set only when a settings check fails. It is read by resolveLocationSettings and kept until a
     * later failed check replaces it.
     */
    private var resolvable: ApiException? = null

    fun showSnackbar(message: String) {
        // Anchors on anchor_text and falls back to fallback_anchor when the first lookup yields
        // null.
        Snackbar.make(
            ((findViewCached(R.id.anchor_text) as TextView?) ?: findViewCached(R.id.fallback_anchor))!!,
            message,
            Snackbar.LENGTH_LONG
        ).show()
    }

    protected fun onAddressReceived(address: Address?) {}

    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        sendBroadcast(Intent(this, ClockUpdateReceiver::class.java))
    }

    /**
     * Created on the first findViewCached call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    private fun setResolvable(resolvable: ApiException?) {
        this.resolvable = resolvable
    }

    @SuppressLint("MissingPermission")
    fun requestLastLocation(callback: (Location?) -> Unit) {
        // Success passes the task's Location, which may itself be null, and failure passes null,
        // so the callback runs once with either outcome.
        LocationServices.getFusedLocationProviderClient(this)
            .lastLocation
            .addOnSuccessListener(LocationSuccessListener(callback))
            .addOnFailureListener(LocationFailureListener(callback))
    }

    fun checkLocationSettings(callback: (Boolean) -> Unit) {
        LocationServices.getSettingsClient(this)
            .checkLocationSettings(LocationSettingsRequest.Builder().addLocationRequest(MapActivity.request).build())
            .addOnCompleteListener { task ->
                try {
                    // getResult throws the task's ApiException on failure, so callback(true) is
                    // reached only when the settings satisfy MapActivity.request.
                    task.getResult(ApiException::class.java)
                    callback(true)
                } catch (e: ApiException) {
                    setResolvable(e)
                    callback(false)
                }
            }
    }

    /**
     * Does nothing unless the stored exception is resolvable with RESOLUTION_REQUIRED. The
     * dialog's result returns with request code 333, and runCatching swallows any exception thrown
     * while starting it.
     */
    fun resolveLocationSettings() {
        // The settings problem can be resolved by the user
        (resolvable as? ResolvableApiException)?.takeIf { it.statusCode == CommonStatusCodes.RESOLUTION_REQUIRED }
            ?.run { runCatching { startResolutionForResult(this@BaseActivity, 333) } }
    }

    fun showGenericErrorToast() {
        // Skipped while the activity is finishing.
        if (!isFinishing) Toast.makeText(
            this@BaseActivity,
            R.string.error_msg_smth_went_wrong,
            Toast.LENGTH_SHORT
        ).show()
    }

    fun findViewCached(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cache[id]
        // A cached null fails this check, so a missing view is looked up again, and only found
        // views are served from the cache.
        if (view == null) {
            view = findViewById(id)
            cache[id] = view
        }
        return view
    }

    protected fun loadAddress(latitude: String, longitude: String, listener: MapActivity.LoadListener?) {
        if (AstroApp.networkMonitor.isConnected(this)) {
            // PlaceCallbackAdapter reports a time zone to the listener, or onFinished on failure
            // or a null response.
            AstroDataFetcher().fetch(latitude, longitude, PlaceCallbackAdapter(listener))
        } else runOnUiThread {
            // When offline, the activity records that state, shows a notice and navigates back,
            // all on the UI thread.
            offline = true
            showSnackbar(ResourceUtils.getString(R.string.no_internet))
            onBackPressed()
        }
    }
}
