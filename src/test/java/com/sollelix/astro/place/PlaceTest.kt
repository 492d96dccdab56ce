/*
 * Robolectric tests of choosing a place on the map screen and storing its zone, plus the hours
 * screen's zone lookup, device location fixes, the no-sunset popup and a few time-format helpers.
 * Each test starts from London stored as the place. The Gazetteer shadow stands in for the
 * platform geocoder with two fixed places and can be switched to throw. Helpers drive the map
 * through its camera, its buttons and the latest MaterialDialog, and waitFor advances the main
 * looper's clock along with real time. This lets delayed posts, such as the pause before a typed
 * search, come due.
 */
package com.sollelix.astro.place

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContextWrapper
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter
import com.afollestad.materialdialogs.list.getListAdapter
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.sollelix.astro.R
import com.sollelix.astro.activities.ActivityAddressPrompts
import com.sollelix.astro.activities.MapActivity
import com.sollelix.astro.activities.start.StartActivity
import com.sollelix.astro.dialog.AllDayPopup
import com.sollelix.astro.server.TimeZoneServer
import com.sollelix.astro.utils.AddressResolver
import com.sollelix.astro.utils.AppPreferences
import com.sollelix.astro.utils.GoogleMapHelper
import com.sollelix.astro.utils.PlanetaryHours
import com.sollelix.astro.utils.prefs.DeviceTimeZonePref
import com.sollelix.astro.utils.prefs.TimeZonePref
import com.sollelix.astro.utils.time.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs

/** The platform geocoder, answering from a few known places in both directions. */
@Implements(Geocoder::class)
class Gazetteer {
    /**
     * Only these two places can be found, in either direction, and their address line has the form
     * "name, country".
     */
    private val places = listOf(place("Paris", "France", 48.8566, 2.3522), place("Tokyo", "Japan", 35.6895, 139.6917))

    private fun place(name: String, country: String, lat: Double, lon: Double) = Address(Locale.US).apply {
        featureName = name; countryName = country; latitude = lat; longitude = lon; setAddressLine(0, "$name, $country")
    }

    @Implementation
    fun getFromLocation(lat: Double, lon: Double, max: Int) = if (down) throw IOException("service not available")
        else places.filter { abs(it.latitude - lat) + abs(it.longitude - lon) < 0.01 }

    /**
     * down is held in the companion so that every shadow instance sees it. A test that sets it
     * must reset it, as the failure test does in its finally block.
     */
    companion object { var down = false }

    @Implementation
    fun getFromLocationName(name: String, max: Int) = places.filter { name.isNotEmpty() && it.featureName.startsWith(name, true) }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Gazetteer::class])
class PlaceTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun storedPlace() {
        // Every test starts the zone server and stores London with its zone, while the device zone
        // is left empty, so each test begins from a known place.
        TimeZoneServer.start()
        AppPreferences.settings.lat = 51.5074
        AppPreferences.settings.lon = -0.1278
        TimeZonePref.Companion.timeZone = "Europe/London"
        DeviceTimeZonePref.Companion.deviceTimeZone = ""
    }

    /** Lets the main looper's clock run along with real time until done. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // The deadline is one minute of real time. After that the test fails with "timed out" and
        // the given text.
        val end = System.currentTimeMillis() + 60_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out: $what")
            Thread.sleep(20)
            // idleFor moves the looper clock forward 20 ms, not just the current tasks, so delayed
            // messages also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    private fun openMap(): MapActivity = Robolectric.buildActivity(MapActivity::class.java).setup().get().also {
        // Idling after setup runs the work the map screen posted while starting.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun moveMap(map: MapActivity, lat: Double, lon: Double) {
        // The camera move runs inside the map callback, and the idle that follows lets the labels
        // and address lookup react to it.
        map.mapFragment.getMapAsync { it.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lon), 10f)) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * This reads the most recently shown dialog, so it must follow the action that opened the
     * dialog.
     */
    private fun button(which: WhichButton) = (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(which)

    /** Apply, then OK in the confirmation; waits for the zone lookup to end. */
    private fun confirm(map: MapActivity) {
        map.findViewById<View>(R.id.apply_icon).performClick()
        button(WhichButton.POSITIVE).performClick()
        // The progress container is hidden once the zone lookup has ended, whether a zone was
        // found or not.
        waitFor("zone lookup") { map.findViewById<View>(R.id.progress_container).visibility == View.GONE }
    }

    private fun pickZone(zone: String) {
        val picker = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(picker.isShowing)
        (picker.getListAdapter() as PlainListDialogAdapter).itemClicked(TimeZone.getAvailableIDs().indexOf(zone))
    }

    @Test
    fun movingTheMapAndConfirmingStoresThePlaceAndItsZone() {
        val map = openMap()
        moveMap(map, 48.8566, 2.3522)
        // The labels cut the number to six characters rather than rounding it. For example,
        // 48.8566 shows as 48.856, not 48.857.
        assertEquals("Lat: 48.856", text(map, R.id.latitude_label))
        assertEquals("Lon: 2.3522", text(map, R.id.longitude_label))
        // The reverse lookup of these coordinates hits the Paris entry of the Gazetteer, whose
        // address line is asserted here.
        waitFor("address") { text(map, R.id.address_label) == "Paris, France" }

        confirm(map)
        // Confirming finishes the screen with RESULT_OK and stores the place and the zone found
        // for it.
        assertTrue(map.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(map).resultCode)
        assertEquals(48.8566, AppPreferences.settings.lat, 1e-6)
        assertEquals(2.3522, AppPreferences.settings.lon, 1e-6)
        assertEquals("Europe/Paris", TimeZonePref.Companion.timeZone)
    }

    @Test
    fun backThenCancelLeavesThePlaceAsItWas() {
        val map = openMap()
        moveMap(map, 48.8566, 2.3522)
        // Back opens a dialog, and its negative button finishes the screen as cancelled without
        // storing the moved place.
        map.onBackPressed()
        button(WhichButton.NEGATIVE).performClick()
        assertTrue(map.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(map).resultCode)
        assertEquals(51.5074, AppPreferences.settings.lat, 1e-6)
        assertEquals("Europe/London", TimeZonePref.Companion.timeZone)
    }

    @Test
    fun anAddressFoundBySearchBecomesThePlace() {
        val map = openMap()
        map.findViewById<View>(R.id.address_search).performClick()
        // The search button starts the prompts screen for a result. That request's intent is used
        // to build the prompts screen and later to hand its result back.
        val request = shadowOf(map).nextStartedActivityForResult
        val prompts = Robolectric.buildActivity(ActivityAddressPrompts::class.java, request.intent).setup().get()
        val list = prompts.findViewById<ListView>(R.id.address_list)

        // an empty text finds nothing: no list
        prompts.findViewById<View>(R.id.search_button).performClick()
        // The list has to be hidden after a search with empty text.
        waitFor("empty search") { list.visibility == View.GONE }

        // typing searches after a pause
        prompts.findViewById<EditText>(R.id.address_input).setText("Tok")
        // The typed prefix only yields the Tokyo entry after waitFor has let the pause elapse, so
        // exactly one suggestion is expected.
        waitFor("suggestions") { list.visibility == View.VISIBLE && list.adapter.count == 1 }
        list.adapter.getView(0, null, list).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(prompts).resultCode)
        // The prompts screen's result intent is delivered to the map by hand, as the system would
        // do after the prompts screen closes.
        shadowOf(map).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(prompts).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Lat: 35.689", text(map, R.id.latitude_label))

        confirm(map)
        assertEquals(Activity.RESULT_OK, shadowOf(map).resultCode)
        assertEquals(139.6917, AppPreferences.settings.lon, 1e-6)
        assertEquals("Asia/Tokyo", TimeZonePref.Companion.timeZone)
    }

    @Test
    fun withNoZoneFoundTheUserPicksOne() {
        val map = openMap()
        // The Gazetteer has no place near this mid-ocean point, and no zone is found for it
        // either, so confirming opens the zone picker.
        moveMap(map, 40.0, -30.0)
        confirm(map)
        // The coordinates are already stored before a zone is picked. The screen's RESULT_OK is
        // checked only after the pick.
        assertEquals(40.0, AppPreferences.settings.lat, 1e-6)
        pickZone("Atlantic/Azores")
        assertEquals("Atlantic/Azores", TimeZonePref.Companion.timeZone)
        assertEquals(Activity.RESULT_OK, shadowOf(map).resultCode)
    }

    @Test
    fun withoutAZoneTheHoursScreenLooksItUp() {
        // With an empty stored zone, the hours screen looks the zone up for the stored London
        // coordinates and also writes it as the device zone.
        TimeZonePref.Companion.timeZone = ""
        Robolectric.buildActivity(StartActivity::class.java).setup()
        waitFor("zone lookup") { TimeZonePref.Companion.timeZone != "" }
        assertEquals("Europe/London", TimeZonePref.Companion.timeZone)
        assertEquals("Europe/London", DeviceTimeZonePref.Companion.deviceTimeZone)
    }

    @Test
    fun offlineTheZoneIsPickedAndTheHoursReload() {
        TimeZonePref.Companion.timeZone = ""
        // With every network removed, the screen shows the no-internet toast and falls back to the
        // zone picker. Picking a zone fills both zone preferences.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).clearAllNetworks()
        Robolectric.buildActivity(StartActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
        pickZone("Europe/London")
        assertEquals("Europe/London", TimeZonePref.Companion.timeZone)
        assertEquals("Europe/London", DeviceTimeZonePref.Companion.deviceTimeZone)
    }

    @Test
    fun aDayWithoutSunriseBeforeSunsetShowsThePopupOnTheHoursScreen() {
        AppPreferences.settings.lat = 78.22
        AppPreferences.settings.lon = 15.65
        TimeZonePref.Companion.timeZone = "Arctic/Longyearbyen"
        // A far-north place is stored so that the chosen day has no sunrise before sunset there.
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // the sun rises on 17 April 2026 there and does not set until the end of August
        val day = Calendar.getInstance(TimeZone.getTimeZone("Arctic/Longyearbyen")).apply { clear(); set(2026, Calendar.APRIL, 17, 12, 0) }
        start.planetaryHours.fetchHours(day, PlanetaryHours.EventKeys.today, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AllDayPopup.dialog!!.isShowing)

        // closed with Back, then asked for again by a new screen: shown on that screen
        AllDayPopup.dialog!!.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val again = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        again.planetaryHours.fetchHours(day, PlanetaryHours.EventKeys.today, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AllDayPopup.dialog!!.isShowing)
        // The dialog's context wraps the activity, so the base context shows which screen the
        // popup belongs to.
        assertSame(again, (AllDayPopup.dialog!!.context as ContextWrapper).baseContext)
    }

    @Test
    fun anAddressLookupThatFailsOrFindsNoNetworkReportsOnTheMainThread() {
        val map = openMap()
        // Each entry records whether onFailure ran on the main looper, and the copy-on-write list
        // lets the callback add entries from any thread.
        val failures = CopyOnWriteArrayList<Boolean>()
        val report = object : AddressResolver.AddressCallback {
            override fun onAddress(address: Address) {}
            override fun onFailure() { failures.add(Looper.myLooper() == Looper.getMainLooper()) }
        }
        Gazetteer.down = true
        try {
            // With the geocoder throwing, the resolver must report one failure.
            AddressResolver(map).resolveAddress(LatLng(48.8566, 2.3522), report)
            waitFor("failure on a service error") { failures.size == 1 }
        } finally { Gazetteer.down = false }
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).clearAllNetworks()
        // With no network and the geocoder working again, the resolver must still report a second
        // failure. Both entries must be true.
        AddressResolver(map).resolveAddress(LatLng(48.8566, 2.3522), report)
        waitFor("failure offline") { failures.size == 2 }
        assertEquals(listOf(true, true), failures)
    }

    @Test
    fun zoneFractionSiderealTimeAndTimePartsStayInTheirRanges() {
        // A zone half an hour ahead of GMT is expected to give 30/24, which is 1.25.
        assertEquals(30 / 24.0, GoogleMapHelper.durationToDayFraction("GMT+00:30"), 1e-9)
        // 350.01 degrees (23:20:02) at 30 degrees east lies past midnight
        assertEquals("1:20:22", GoogleMapHelper.formatSiderealTime(350.01, "", 30.0))
        // 1 h 59 min 59.6 s
        val time = 1 + 59 / 60.0 + 59.6 / 3600
        // The time is 1 h 59 min 59.6 s. The seconds part is expected to be cut to 59, not rounded
        // up, so the parts come out as 1, 59, 59 and do not carry over to 2:00:00.
        assertEquals(listOf(1, 59, 59), listOf(TimeUtils.Companion.getHours(time), TimeUtils.Companion.getMinutes(time), TimeUtils.Companion.getSeconds(time)))
    }

    @Test
    fun locateMovesToTheDeviceFixOrAsksToTurnOnLocation() {
        // Location permissions are granted and a last known GPS fix at Tokyo is set, so the locate
        // button moves the map there and stores the fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 35.6895; longitude = 139.6917 })
        val map = openMap()
        map.findViewById<View>(R.id.locate_button).performClick()
        waitFor("fix") { text(map, R.id.latitude_label) == "Lat: 35.689" }
        assertEquals(35.6895, AppPreferences.settings.lat, 1e-6)

        // Without a last known fix, the locate button is expected to open a dialog that has the
        // dialogOk view in it.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        map.findViewById<View>(R.id.locate_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogOk) != null)
    }

    @Test
    fun withNoPlaceStoredTheMapTakesTheDeviceFixAndItsZone() {
        // Zero coordinates and an empty zone count as no stored place, so opening the map takes
        // the device fix and looks up its zone.
        AppPreferences.settings.lat = 0.0
        AppPreferences.settings.lon = 0.0
        TimeZonePref.Companion.timeZone = ""
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 35.6895; longitude = 139.6917 })
        openMap()
        waitFor("zone of the fix") { TimeZonePref.Companion.timeZone == "Asia/Tokyo" }
        assertEquals(35.6895, AppPreferences.settings.lat, 1e-6)
    }

    @Test
    fun withoutALastFixTheUpdatesGiveOneAndEndWithItOrWithTheScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        val screen = Robolectric.buildActivity(MapActivity::class.java).setup()
        val map = screen.get()
        map.findViewById<View>(R.id.locate_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // With no last known fix, locate registers exactly one listener for location updates.
        assertEquals(1, locations.locationUpdateListeners.size)
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 35.6895; longitude = 139.6917 })
        waitFor("fix") { text(map, R.id.latitude_label) == "Lat: 35.689" }
        waitFor("zone of the fix") { TimeZonePref.Companion.timeZone == "Asia/Tokyo" }
        // The listener is removed once the first simulated fix has been handled.
        assertTrue(locations.locationUpdateListeners.isEmpty())

        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        map.findViewById<View>(R.id.locate_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, locations.locationUpdateListeners.size)
        // A second request that gets no fix must be dropped when the screen is destroyed.
        screen.pause().stop().destroy()
        assertTrue(locations.locationUpdateListeners.isEmpty())
    }
}
