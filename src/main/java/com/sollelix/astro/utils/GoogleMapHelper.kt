/*
 * Wraps a GoogleMap for camera moves, and its companion holds standalone helpers that turn
 * longitudes, offsets and coordinates into hour values and text and that check Play services.
 * Construction fails on a null map and otherwise turns off the toolbar, zoom buttons and
 * my-location layer. Camera moves funnel through animateCameraTo, which animateToCoordinates
 * reaches with 3000 ms and the default zoom 13. formatSiderealTime builds on the two private hour
 * converters; the companion keeps no state beyond constants.
 */
package com.sollelix.astro.utils

import android.app.Activity
import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.sollelix.astro.utils.time.TimeUtils
import java.util.Locale
import java.util.concurrent.TimeUnit

class GoogleMapHelper(val map: GoogleMap?) {

    /**
     * After the null check the map is smart-cast, so the settings calls need no safe call; callers
     * must ensure a map exists before constructing.
     */
    init {
        if (map == null) {
            throw RuntimeException("GoogleMapUtils googleMap is NuLL")
        }

        map.uiSettings.setMapToolbarEnabled(false)
        map.uiSettings.setZoomControlsEnabled(false)
        map.setMyLocationEnabled(false)
    }

    fun animateToCoordinates(lat: Double, lng: Double) {
        animateToLocation(LatLng(lat, lng))
    }

    private fun animateToLocation(location: LatLng) {
        animateCameraTo(location, 3000)
    }

    /**
     * Duration is in milliseconds and no completion callback is passed; the safe call is needed
     * only because the property is declared nullable.
     */
    fun animateCameraTo(location: LatLng, duration: Int, zoom: Int = 13) {
        map?.animateCamera(CameraUpdateFactory.newLatLngZoom(location, zoom.toFloat()), duration, null)
    }

    companion object MapCoordinateUtils {

        private val tag = "m"

        /**
         * Seconds in an hour
         */
        private const val SECONDS_PER_HOUR = 3600.0
        private const val DEGREES_PER_HOUR = 15

        private fun toSignedHours(longitude: Double): Double {
            val hours = TimeUtils.Companion.getHours(longitude)
            val minutes = TimeUtils.Companion.getMinutes(longitude).toDouble()
            val seconds = TimeUtils.Companion.getSeconds(longitude).toDouble()
            // Converts degrees/minutes/seconds of longitude to hours: degrees * 4 time-minutes,
            // arc-minutes / 15, arc-seconds / 15 / 60, all divided by 60. E.g. 30° gives 120 /
            // 60 = 2.0 h.
            var local_time: Double = (hours * 4.0 + minutes / DEGREES_PER_HOUR + seconds / DEGREES_PER_HOUR/60.0)/ 60.0
            // Positive (east) values return negative hours, so 30 gives -2.0; zero and negative
            // values keep the sign of the computed hours.
            var sign = 1.0 // west time
            if (longitude > 0) { // east
                sign *= -1.0
            }
            return local_time * sign
        }

        private fun toLocalHours(longitude: Double): Double {
            // Whole degrees times 10 plus truncated arc-minutes scaled the same way, over 3600.
            // E.g. 2.5: 20 + 30/60*10 = 25, so 25 / 3600 ≈ 0.00694.
            return (longitude.toLong()*10.0+ ((longitude - longitude.toLong())*60).toLong()/60.0*10.0)/SECONDS_PER_HOUR
        }

        fun formatSiderealTime(angle: Double, timestamp: String, zoneOffset: Double): String {
            // The sidereal angle in degrees as hours.
            val siderealHours = angle / DEGREES_PER_HOUR
            // E.g. angle 90 and offset 30: 6 h, signedHours -2.0, toLocalHours(-2.0) = -20/3600,
            // so 6 + 2 + about 0.0056, just over 8 h.
            val signedHours = toSignedHours(zoneOffset)
            // Wrapped into 0 to 24 hours.
            val localSiderealTime = (siderealHours - signedHours - toLocalHours(signedHours)).mod(24.0)
            // Splits fractional hours into h:m:s by truncation; fields are not zero-padded.
            val lst_h = localSiderealTime.toLong()
            val lst_m = ((localSiderealTime - lst_h) * 60).toLong()
            val lst_s = (((localSiderealTime - lst_h) * 60 - lst_m) * 60).toLong()
            return ("$lst_h:$lst_m:$lst_s")
        }

        fun durationToDayFraction(value: String): Double {

            val millis = DateTimeUtils.getOffsetMillis(value)
            val totalMinutes = TimeUnit.MILLISECONDS.toMinutes(millis)

            // Any positive offset of an hour or more flips the sign to -1.
            val wholeHours: Long = (totalMinutes / 60)
            // E.g. 150 minutes: wholeHours 2, signum -1, leftover 30, result -1.25. 45 minutes
            // gives 45 / 24 = 1.875. Exact hours such as 120 and negative offsets such as -90 give
            // zero.
            val signum = when {
                wholeHours > 0 -> -1
                else -> 1
            }

            val leftoverMinutes: Double = when {
                totalMinutes + wholeHours > 0 -> {
                    // The minutes left over beyond the whole hours, if any.
                    if (totalMinutes % 60 > 0) (totalMinutes - wholeHours * 60).toDouble() else 0.0
                }
                else -> 0.0
            }

            return (signum * leftoverMinutes) / 24.0
        }

        fun formatCoordinate(coordinate: Double): String {

            var coordinateLocal = coordinate
            // A small constant is added before truncating. E.g. 12.5 gives 12, 30, 0, formatted
            // "12 30  0"; toInt truncates toward zero, so negative input also yields negative
            // minutes and seconds.
            coordinateLocal += 0.0001388888888888889

            val degrees = coordinateLocal.toInt()

            coordinateLocal =
                    (coordinateLocal - degrees.toDouble()) * 60

            val minutes = coordinateLocal.toInt()

            coordinateLocal = (coordinateLocal - minutes) * 60

            val seconds = coordinateLocal.toInt()

            return String.format(Locale.getDefault(), "%2d %2d %2d", degrees, minutes, seconds)
        }

        fun checkPlayServices(activity: Context?): Boolean {
            val googleAPI = GoogleApiAvailability.getInstance()
            // Any result other than success counts as unavailable.
            val result: Int = googleAPI.isGooglePlayServicesAvailable(activity!!)

            if (result != ConnectionResult.SUCCESS) {
                if (googleAPI.isUserResolvableError(result)) {
                    // activity!! throws on null, and a resolvable error casts the context to
                    // Activity to host the dialog with request code 9000, so a non-Activity
                    // context throws there.
                    googleAPI.getErrorDialog(activity as Activity, result, 9000).show()
                } else {
                    logCrash("$tag: This device is not supported")
                }
                return false
            }
            return true
        }

    }
}
