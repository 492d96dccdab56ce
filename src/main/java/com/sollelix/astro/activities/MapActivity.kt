/*
 * Map screen where the user picks a location by moving the camera, locating the device or
 * searching an address, then confirms it to save the coordinates and refresh timezone and sunrise
 * data. Every camera move rewrites the latitude and longitude fields and the labels, and starts a
 * reverse-geocoding request. Locating runs connectAndLocate, which connects the Google API client;
 * onConnected then checks permissions and passes the last known fix to onLocationReceived. When
 * there is no fix, platform location updates are used as a fallback. Back presses reopen the apply
 * dialog until the offline flag is set, and only then does the screen close.
 */
package com.sollelix.astro.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.sollelix.astro.R
import com.sollelix.astro.api.AstroDataFetcher
import com.sollelix.astro.cache.CachedSunriseValues
import com.sollelix.astro.callbacks.AstroDataCallback
import com.sollelix.astro.di.getComponent
import com.sollelix.astro.dialog.GpsSettingsPopup
import com.sollelix.astro.models.AstroResponse
import com.sollelix.astro.utils.AddressResolver
import com.sollelix.astro.utils.AppPreferences
import com.sollelix.astro.utils.DateTimeUtils
import com.sollelix.astro.utils.DayBoundsCalculator
import com.sollelix.astro.utils.GoogleMapHelper
import com.sollelix.astro.utils.InterstitialHelper
import com.sollelix.astro.utils.PlanetaryHours
import com.sollelix.astro.utils.isZero
import com.sollelix.astro.utils.logCrash
import com.sollelix.astro.utils.showToast
import com.sollelix.astro.utils.stringFromRes
import com.sollelix.astro.utils.prefs.CachedSunRiseSetPref
import com.sollelix.astro.utils.prefs.DeviceLatPref
import com.sollelix.astro.utils.prefs.DeviceLonPref
import com.sollelix.astro.utils.prefs.DeviceTimeZonePref
import com.sollelix.astro.utils.prefs.TimeZonePref

import java.util.Calendar

import javax.inject.Inject

/**
 * Map screen for choosing a location and timezone.
 */
class MapActivity : BaseActivity(),
    OnMapReadyCallback,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {
    //values
    /**
     * Basic constants.
     */
    companion object {
        private val TAG = MapActivity::class.java.simpleName
        /**
         * Shared request built once with a zero interval, which asks for updates as fast as the
         * provider can give them.
         */
        val request: LocationRequest = LocationRequest.create().apply {
            setInterval(0)
        }

        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-activity context.
         */
        fun createIntent(context: Context): Intent = Intent(context, MapActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    //services
    /**
     * Google Analytics tracker.
     */
    private var tracker: Tracker? = null
    /**
     * Helper for interacting with GoogleMap.
     */
    private var googleMapHelper: GoogleMapHelper? = null
    /**
     * Used to resolve addresses for the selected coordinates.
     */
    private var addressResolver: AddressResolver? = null
    /**
     * Google API client for location services.
     */
    private var apiClient: GoogleApiClient? = null
    /**
     * Platform location manager.
     */
    private var locationManager: LocationManager? = null
    /**
     * Listener of the fallback location updates, removed on its first fix or when the screen is
     * destroyed.
     */
    private var fallbackListener: LocationListener? = null

    //selections
    /**
     * Status for location permissions.
     */
    private var fineGranted = false
    /**
     * Set either when the permission is already held or from the prompt result; together with
     * fineGranted it decides whether the last location may be read.
     */
    private var coarseGranted = false
    /**
     * Request codes for the location permission prompts.
     */
    private val requestFine = 108
    /**
     * Both prompts ask for fine and coarse together, but their results arrive under different
     * codes in onRequestPermissionsResult.
     */
    private val requestCoarse = 109
    /**
     * Cleared whenever onLocationReceived gets a timezone back.
     */
    private var addressLoaded = false

    //managers
    /**
     * Map fragment instance.
     */
    lateinit var mapFragment: SupportMapFragment

    //misc
    /**
     * Set when the user taps the locate button; skips the timezone fetch once.
     */
    private var manualLocation = false
    /**
     * Progress container shown while loading.
     */
    private lateinit var progressBar: LinearLayout

    /**
     * Planetary hours helper.
     */
    @Inject
    lateinit var astroClock: PlanetaryHours

    /**
     * Runs during construction, before onCreate, so astroClock is already injected when any view
     * or location callback reads it.
     */
    init {
        getComponent().inject(this)
    }

    //menu actions
    /**
     * Initializes and wires up views managed by this screen.
     */
    private fun initViews() {
        // Assigned first because the apply dialog callbacks read it; touching this lateinit before
        // assignment would throw.
        progressBar = findViewById(R.id.progress_container)
        //check location settings
        checkLocationSettings { enabled ->
            if (!enabled) {
                // Only asks for the settings to be resolved; setup below continues either way, so
                // the map and buttons work without location.
                resolveLocationSettings()
            }
            // buttons
            findViewById<Button?>(R.id.apply_button)?.setOnClickListener { showApplyDialog() }
            findViewById<RelativeLayout>(R.id.address_search).setOnClickListener {
                // The chosen address returns through onActivityResult under request code 333.
                startActivityForResult(ActivityAddressPrompts.newIntent(this), 333)
            }
            findViewById<ImageView>(R.id.locate_button).setOnClickListener {
                // Set before locating so that onLocationReceived skips the timezone fetch for this
                // one fix.
                manualLocation = true
                onLocateClicked()
            }

            findViewById<ImageView>(R.id.apply_icon).setOnClickListener { showApplyDialog() }
            setProgressVisible(true)
            // map
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment)
            // The cast throws if the fragment with this id is not a SupportMapFragment; the map
            // arrives later in onMapReady.
            mapFragment = fragment as SupportMapFragment
            mapFragment.getMapAsync(this)
        }
    }

    /**
     * Handles user taps on the locate control.
     */
    private fun onLocateClicked() {
        // Starts the connect, permission and last-location chain.
        connectAndLocate()
    }

    fun setProgressVisible(show: Boolean) {
    }

    /**
     * A failed zone lookup is reported with the generic error toast.
     */
    private fun handleLoadFailure() = showGenericErrorToast()

    /**
     * Handles updates to latitude and longitude labels.
     */
    private fun updateLatLonLabels() {
        // Both non-null assertions rely on onMapReady having run; this is only called from
        // onMapReady and the camera listeners it installs.
        val map = googleMapHelper!!.map!!
        val position = map.cameraPosition
        latitude = position.target.latitude
        longitude = position.target.longitude
        // take(6) truncates rather than rounds and counts the sign. For example, 51.507351 shows
        // "51.507", -0.127758 shows "-0.127", and an exact zero shows "0.0".
        val latText = if (latitude == 0.0) "0.0" else latitude.toString().take(6)
        val lonText = if (longitude == 0.0) "0.0" else longitude.toString().take(6)
        findViewById<TextView>(R.id.latitude_label)!!.text = "Lat: $latText"
        findViewById<TextView>(R.id.longitude_label)!!.text = "Lon: $lonText"
        //address receiving functionality
            addressResolver!!.resolveAddress(position.target, object : AddressResolver.AddressCallback {
                override fun onAddress(address: Address) {
                    findViewById<TextView>(R.id.address_label)!!.text = address.getAddressLine(0)
                    onAddressReceived(address)
                }

                override fun onFailure() {
                }
            })

    }

    /**
     * Handles receipt of a resolved location.
     */
    private fun onLocationReceived(location: Location?) {
        // A fix moves the camera and is saved twice: as doubles in the settings and as strings in
        // the device preferences.
        if (location != null) {
            googleMapHelper!!.animateToCoordinates(location.latitude, location.longitude)
            AppPreferences.settings.lat = location.latitude
            AppPreferences.settings.lon = location.longitude
            DeviceLatPref.Companion.instance.deviceLat = location.latitude.toString()
            DeviceLonPref.Companion.instance.deviceLon = location.longitude.toString()
        } else {
            // With no fix, the GPS prompt is shown while this screen is alive. Continuous updates
            // are then requested as a fallback.
            if (!isFinishing) {
                // The isFinishing check keeps the popup from being attached to an activity that is
                // closing.
                GpsSettingsPopup.show(this)
            }
            requestLocationUpdates()
        }

        // Disconnecting after every attempt means the next locate tap goes through connect and
        // onConnected again.
        apiClient?.disconnect()

        // The fetch uses the fix when there is one; otherwise the latitude and longitude fields,
        // which follow the camera target.
        if (!manualLocation) {
            // A null response, or one without a timezone, is ignored. A device response also saves
            // the device zone, and any zone is stored and today's planetary hours are fetched
            // again.
            val callback = object : AstroDataCallback {
                override fun onFailure() {
                }

                override fun onResult(response: AstroResponse?, isDevice: Boolean) {
                    if (response == null) return
                    if (response.timeZone != null) {
                        if (isDevice) {
                            DeviceTimeZonePref.Companion.deviceTimeZone = response.timeZone!!
                        }
                        addressLoaded = false
                        TimeZonePref.Companion.timeZone = response.timeZone!!
                        astroClock.fetchHours(DateTimeUtils.getCurrentCalendar(), PlanetaryHours.EventKeys.today, null)
                    }
                }
            }
            // Without a fix, the camera-driven fields are sent instead. For example, with the
            // camera at 48.85, 2.35 the request carries "48.85" and "2.35".
            AstroDataFetcher().fetch((location?.latitude ?: latitude).toString(), (location?.longitude ?: longitude).toString(), callback)
        }

        // Reset after every call so that only the fix that follows a locate tap is skipped.
        manualLocation = false
    }

    /**
     * Shows the confirmation dialog before applying changes.
     */
    private fun showApplyDialog() {
        val dialog = MaterialDialog(this)
        dialog.title(R.string.location_confirmation_title)
        // String.format uses the default locale, so 51.5073 appears as "51.51" or, in some
        // locales, "51,51".
        var message = stringFromRes(R.string.apply_chosen_location_info) + "\n\n"
        message += stringFromRes(R.string.latitude) + String.format("%.2f", latitude) + "\n"
        message += stringFromRes(R.string.longitude) + String.format("%.2f", longitude)
        dialog.message(text = message)
        dialog.negativeButton {
            // Set before onBackPressed so that the override closes the screen instead of reopening
            // this dialog.
            offline = true
            progressBar.visibility = View.GONE
            onBackPressed()
            setResult(RESULT_CANCELED)
        }
        dialog.positiveButton {
            if (latitude != null || longitude != null) {
                val latToSave = latitude ?: 0.0
                val lonToSave = longitude ?: 0.0

                AppPreferences.settings.lat = latToSave
                AppPreferences.settings.lon = lonToSave
                progressBar.visibility = View.VISIBLE
                // In this listener, onResult receives the zone text and onFinished acts as the
                // failure path.
                loadAddress(latitude.toString(), longitude.toString(), object : MapActivity.LoadListener {
                    override fun onResult(result: String?) {
                        progressBar.visibility = View.GONE
                        // A null or empty result only clears the cached sunrise data; a zone also
                        // rebuilds it.
                        updateAstroCalendar(result)
                        if (!result.isNullOrEmpty()) {
                            DeviceTimeZonePref.Companion.deviceTimeZone = result
                        } else if (!isFinishing) {
                            // Without a zone the user has to pick one manually, so the screen
                            // stays open with the picker showing.
                            astroClock.showTimezonePicker(this@MapActivity, null)
                        }
                        setResult(RESULT_OK)
                        // With the zone picker open the screen stays until the user leaves it.
                        if (!result.isNullOrEmpty()) onBackPressed()
                    }

                    // The isFinishing check keeps the hide, toast and result from running while
                    // the screen is already closing.
                    override fun onFinished() {
                        if (!isFinishing) {
                            progressBar.visibility = View.GONE
                            handleLoadFailure()
                            setResult(RESULT_CANCELED)
                        }
                    }
                })
                // Set as soon as the load starts, so a later back press leaves directly.
                offline = true
            }
        }
        dialog.show()
    }

    /**
     * Connects the Google API client or, once connected, requests location permissions.
     */
    private fun connectAndLocate() {
        // When already connected, go straight to permissions; otherwise onConnected continues the
        // chain once the connection is made.
        if (getApiClient()!!.isConnected) {
            requestLocationPermissions()
        } else {
            getApiClient()!!.connect()
        }
    }

    /**
     * Ensures the necessary location permissions are granted.
     */
    private fun requestLocationPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If both permissions are missing, two separate prompts are sent, each with its own
            // request code.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                    requestFine
                )
            } else {
                fineGranted = true
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                    requestCoarse
                )
            } else {
                coarseGranted = true
            }
            // Continue only when both permissions are held
            if (!fineGranted || !coarseGranted) {
                // onRequestPermissionsResult reads the location once the user grants access.
                return
            }
        } else {
            // Before Android M, permissions are granted at install time, so both flags are simply
            // set.
            coarseGranted = true
            fineGranted = coarseGranted
        }
        // On this path the last known fix, possibly null, goes to onLocationReceived.
        requestLastLocation { loc -> onLocationReceived(loc) }
    }

    /**
     * Lazily builds the Google API client.
     */
    private fun getApiClient(): GoogleApiClient? {
        // Built once and reused; this activity receives its connection and failure callbacks.
        if (apiClient == null) {
            apiClient = GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build()
        }
        return apiClient
    }

    /**
     * Requests ongoing location updates from the location manager.
     */
    private fun requestLocationUpdates() {
        // Without Play Services the fallback is not started at all.
        if (!GoogleMapHelper.checkPlayServices(this)) return
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        val providers = locationManager!!.allProviders as ArrayList<String>
        if (providers.size < 1) {
            logCrash("$TAG: Location can not be determined")
            return
        }
        // Sorting makes the choice deterministic: the first enabled provider alphabetically wins.
        // For example, "network", "gps" and "passive" sort to gps, network, passive, so gps is
        // used when it is on.
        providers.sortWith(String.CASE_INSENSITIVE_ORDER)
        var bestProvider = ""

        for (provider in providers) {
            if (locationManager!!.isProviderEnabled(provider)) {
                bestProvider = provider
                break
            }
        }
        // No enabled provider means no updates can arrive, so the user is told and nothing is
        // registered.
        if (bestProvider.isEmpty()) {
            showToast(stringFromRes(R.string.no_gps_enabled))
            return
        }

        apply {
            val criteria = Criteria()
            criteria.accuracy = Criteria.ACCURACY_FINE
            criteria.powerRequirement = Criteria.POWER_HIGH
            criteria.isAltitudeRequired = false
            criteria.isBearingRequired = false
            criteria.isCostAllowed = false
            criteria.isSpeedRequired = false

            // On M and later, holding either permission is enough to continue here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }
            }

            // Any earlier listener is removed first, so repeated fallbacks never stack listeners.
            fallbackListener?.let { locationManager!!.removeUpdates(it) }
            // A zero time and zero distance mean every change the provider reports is delivered.
            locationManager!!.requestLocationUpdates(bestProvider, 0L, 0f, object : LocationListener {
                override fun onLocationChanged(location: Location?) {
                    // A missing fix shows the GPS prompt; the first fix ends the updates and is
                    // taken as the device's location.
                    if (location == null) {
                        if (!isFinishing) {
                            GpsSettingsPopup.show(this@MapActivity)
                        }
                    } else {
                        // Removed before handling, because onLocationReceived may register a new
                        // fallback listener.
                        locationManager!!.removeUpdates(this)
                        onLocationReceived(location)
                    }
                }

                override fun onStatusChanged(s: String?, i: Int, bundle: Bundle?) {
                }

                override fun onProviderEnabled(s: String) {
                }

                override fun onProviderDisabled(s: String) {
                }
            }.also { fallbackListener = it })
        }
    }

    //calendar
    /**
     * Updates the cached astronomy entries for the past, present, and future days.
     */
    private fun updateAstroCalendar(timeZone: String?) {
        // Because the cache is cleared here, the first pass of the loop below always sees an empty
        // cache and writes a record.
        CachedSunRiseSetPref.Companion.cachedSunRiseSet = ""
        if (!timeZone.isNullOrEmpty()) {
            val date = DateTimeUtils.getCurrentCalendar()
            val start = DateTimeUtils.getCurrentCalendar()
            // The window runs from two days back to two days ahead. For example, on the 10th,
            // start and date are the 8th and end is the 12th at about the same time of day.
            start.add(Calendar.DAY_OF_MONTH, -2)
            date.timeInMillis = start.timeInMillis
            val end = DateTimeUtils.getCurrentCalendar()
            end.add(Calendar.DAY_OF_MONTH, 2)
            DeviceTimeZonePref.Companion.deviceTimeZone = timeZone
            TimeZonePref.Companion.timeZone = timeZone
            while (date.timeInMillis <= end.timeInMillis) {
                val cached = CachedSunRiseSetPref.Companion.cachedSunRiseSet
                if (astroClock.hasRecord(date, cached) || cached.isEmpty()) {
                    val dayRange = DayBoundsCalculator.instance.getDayRange(date)
                    // A missing rise or set time is converted as 0L rather than skipped.
                    val riseTime = DateTimeUtils.convertToCurrentZone(dayRange.first.rise?.time ?: 0L)
                    val nextRiseTime = DateTimeUtils.convertToCurrentZone(dayRange.second.rise?.time ?: 0L)
                    val setTime = DateTimeUtils.convertToCurrentZone(dayRange.first.set?.time ?: 0L)

                    val localItem = CachedSunriseValues(
                        riseTime,
                        nextRiseTime,
                        setTime
                    )
                    astroClock.updateRecord(date, cached, localItem)
                    astroClock.notifyCurrentHour()
                }
                // Each step adds a day plus one second. Because end is only milliseconds later
                // than start, the fifth pass would land four seconds past end, so the loop stops
                // after four passes (days -2 to +1) unless a clock change intervenes.
                date.add(Calendar.DAY_OF_MONTH, 1)
                date.add(Calendar.SECOND, 1)
            }
            // The planetary-hours range is reloaded for the full start-to-end window, and the
            // current hour is announced once it finishes.
            astroClock.loadRange(start, end, PlanetaryHours.EventKeys.widget) {
                astroClock.notifyCurrentHour()
            }
        }
    }

    /**
     * Completion callbacks for loadAddress.
     */
    interface LoadListener {
        fun onResult(result: String?)
        fun onFinished()
    }

    //events

    override fun getLayoutId(): Int = R.layout.map_container

    /**
     * A suspended connection is only logged; locating resumes on the next tap.
     */
    override fun onConnectionSuspended(cause: Int) {
        logCrash("$TAG: Connection failed: $cause")
    }

    /**
     * The connection was requested by connectAndLocate, so the chain continues with the permission
     * check.
     */
    override fun onConnected(bundle: Bundle?) {
        requestLocationPermissions()
    }

    /**
     * A stored nonzero latitude places the camera there at zoom 10; otherwise the device is
     * located.
     */
    override fun onMapReady(map: GoogleMap?) {
        if (map != null) {
            googleMapHelper = GoogleMapHelper(map)
            addressResolver = AddressResolver(this@MapActivity)
            if (!isZero(AppPreferences.settings.lat)) {
                val updateZoom = CameraUpdateFactory.zoomTo(10.0f)
                val storedPlace = LatLng(AppPreferences.settings.lat, AppPreferences.settings.lon)
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(storedPlace, 10.0f))
                map.animateCamera(updateZoom)
            } else {
                connectAndLocate()

            }
        }

        // While locating, the camera is placed at the stored pair at zoom 10.
        if (isZero(AppPreferences.settings.lat)) {
            val updateZoom = CameraUpdateFactory.zoomTo(10.0f)
            if (map != null) {
                map.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            AppPreferences.settings.lat,
                            AppPreferences.settings.lon
                        ), 10.0f
                    )
                )
                map.animateCamera(updateZoom)
            }
        }
        // Labels are filled once straight away, then on every move and again when the camera
        // settles.
        updateLatLonLabels()
        googleMapHelper!!.map!!.setOnCameraMoveListener {
            updateLatLonLabels()
        }

        googleMapHelper!!.map!!.setOnCameraIdleListener {
            updateLatLonLabels()
        }
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        logCrash("$TAG: Connection failed: $connectionResult")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == 333 && resultCode == RESULT_OK && intent != null) {
            val items = intent.getStringArrayExtra("EXTRA_ADDRESS")
            if (items != null) {
                val placeName = items[0]
                val placeRegion = items[1]
                val latText = items[2]
                val lonText = items[3]
                // The title shows "name, region".
                supportActionBar?.setTitle("$placeName, $placeRegion")
                AppPreferences.settings.lat = latText.toDouble()
                AppPreferences.settings.lon = lonText.toDouble()
                googleMapHelper!!.animateToCoordinates(latText.toDouble(), lonText.toDouble())
            }
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * Until offline is set, back shows the apply dialog instead of leaving.
     */
    override fun onBackPressed() {
        if (!offline) {
            showApplyDialog()
        } else if (!isFinishing) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The interstitial is requested before the views and map are set up.
        InterstitialHelper(this@MapActivity).showInterstitial(this@MapActivity.getString(R.string.banner_ad_unit_id_start_interstitial), null)
        initViews()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        // Removes a pending fallback listener so that no fix reaches a destroyed screen.
        fallbackListener?.let { locationManager?.removeUpdates(it) }
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An empty result array, as when the prompt is dismissed, changes nothing.
        if (grantResults.isNotEmpty()) {
            when (requestCode) {
                // Only grantResults[0] is read. Both prompts list fine location first, so for
                // either code this is the fine permission.
                requestFine -> if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fineGranted = true
                } else {
                    fineGranted = false
                    Toast.makeText(this, getString(R.string.need_to_turn_gps), Toast.LENGTH_SHORT).show()
                }
                requestCoarse -> if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    coarseGranted = true
                } else {
                    coarseGranted = false
                    Toast.makeText(this, getString(R.string.need_to_turn_gps), Toast.LENGTH_SHORT).show()
                }
            }
            // Both permissions are checked again directly. The last fix is then read from the
            // fused API, and a null fix sends onLocationReceived down the fallback path.
            if ((fineGranted || coarseGranted)
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                val loc = LocationServices.FusedLocationApi.getLastLocation(getApiClient()!!)
                onLocationReceived(loc)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        logCrash("$TAG: Setting screen name")
        // When a tracker is set, each resume sends one screen view and one Action/Share event.
        tracker?.let {
            it.setScreenName("""Screen: $TAG""")
            it.send(HitBuilders.ScreenViewBuilder().build())
            it.send(
                HitBuilders.EventBuilder().setCategory("Action").setAction("Share").build()
            )
        }
    }
}
