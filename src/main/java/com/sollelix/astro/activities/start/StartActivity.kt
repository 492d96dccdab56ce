package com.sollelix.astro.activities.start

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.review.ReviewManager
import com.sollelix.astro.R
import com.sollelix.astro.activities.ActivitiesListActivity
import com.sollelix.astro.activities.BaseActivity
import com.sollelix.astro.activities.MapActivity
import com.sollelix.astro.di.getComponent
import com.sollelix.astro.fragments.AstroHoursFragment
import com.sollelix.astro.fragments.FeedFragment
import com.sollelix.astro.fragments.HoursSearchFragment
import com.sollelix.astro.fragments.alarm.AlarmFragment
import com.sollelix.astro.fragments.hours.HoursFragment
import com.sollelix.astro.fragments.info.InfoFragment
import com.sollelix.astro.utils.AppPreferences
import com.sollelix.astro.utils.DateTimeUtils
import com.sollelix.astro.utils.PlanetaryHours
import com.sollelix.astro.utils.isZero
import com.sollelix.astro.utils.prefs.TimeZonePref

/**
 * Main screen: the hours, search, alarm, feed and info screens under a tab bar, the activities
 * list and AstroHoursFragment's settings in the options menu. Until a place is stored it sends
 * the user to the map; on each return the time zone is filled in when missing (lookup or picker)
 * and the hours of the day reloaded.
 */
class StartActivity : BaseActivity(), PlanetaryHours.Callback {

    lateinit var planetaryHours: PlanetaryHours

    lateinit var reviewManager: ReviewManager

    private lateinit var tabs: BottomNavigationView

    /**
     * Place and zone the hours tab was last made for.
     */
    private var hoursShownFor = ""

    /**
     * Runs at construction, so planetaryHours and reviewManager are set before onCreate or any
     * other lifecycle call.
     */
    init {
        getComponent().inject(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_start

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tabs = findViewById(R.id.start_tabs)
        tabs.setOnItemSelectedListener { item ->
            showTab(item.itemId)
            true
        }
        // After recreation the fragment manager restores these fragments itself, so adding them
        // again would duplicate them.
        if (savedInstanceState == null) {
            showTab(R.id.tab_hours)
            // brings menu_main (notifications, hours format, rate) to this screen
            supportFragmentManager.beginTransaction().add(AstroHoursFragment(), "menu_main").commit()
        }
        // A zero latitude means no place is stored yet. This check runs on every create,
        // recreation included, until one is.
        if (isZero(AppPreferences.settings.lat)) startActivity(MapActivity.createIntent(this))
    }

    override fun onResume() {
        super.onResume()
        // Without a place there is nothing to look up. Coming back from the map with one stored
        // triggers the first load.
        if (!isZero(AppPreferences.settings.lat)) refreshHours()
    }

    private fun showTab(id: Int) {
        val screen: Fragment = when (id) {
            R.id.tab_search -> HoursSearchFragment()
            R.id.tab_alarm -> AlarmFragment()
            R.id.tab_feed -> FeedFragment()
            R.id.tab_info -> InfoFragment()
            else -> HoursFragment().also { hoursShownFor = placeKey() }
        }
        // Also called from the lookup callback, which may arrive after state was saved; a plain
        // commit would throw then.
        supportFragmentManager.beginTransaction().replace(R.id.start_container, screen).commitAllowingStateLoss()
    }

    /**
     * Latitude 48.8, longitude 2.3 and zone Europe/Paris give "48.8 2.3 Europe/Paris". A change to
     * any of the three changes the key.
     */
    private fun placeKey() = "${AppPreferences.settings.lat} ${AppPreferences.settings.lon} ${TimeZonePref.Companion.timeZone}"

    /**
     * Looks up the zone when none is stored, then reloads the hours tab when place or zone changed
     * since it was made (it shows nothing while either is missing).
     */
    private fun refreshHours() {
        planetaryHours.updateLocation(this, AppPreferences.settings.lat, AppPreferences.settings.lon,
            DateTimeUtils.currentCalendar, {
                runOnUiThread {
                    // Rebuilds only the visible hours tab, and only when the key differs, so an
                    // unchanged place does not recreate the fragment on each resume.
                    if (!isFinishing && tabs.selectedItemId == R.id.tab_hours && hoursShownFor != placeKey()) showTab(R.id.tab_hours)
                }
            }, this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_start, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_activities_list) {
            // The result comes back through onActivityResult under ACTIVITIES_LIST_REQUEST.
            startActivityForResult(Intent(this, ActivitiesListActivity::class.java), ACTIVITIES_LIST_REQUEST)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the hour picked in the activities list: its start and whether it is a day or night hour.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, cancelled results and results without data show nothing.
        if (requestCode == ACTIVITIES_LIST_REQUEST && resultCode == RESULT_OK && data != null)
            showSnackbar("${data.getStringExtra(ActivitiesListActivity.getDateKey())} · ${data.getStringExtra(ActivitiesListActivity.getDayOrNightKey())}")
    }

    override fun onReady() {}

    /**
     * Runs the whole zone lookup and hours reload again.
     */
    override fun onRetry() = refreshHours()

    /**
     * The zone stays missing; the next onResume tries again.
     */
    override fun onCancel() {}

    companion object {
        /**
         * Only has to differ from other request codes this activity uses.
         */
        private const val ACTIVITIES_LIST_REQUEST = 8

        fun newIntent(context: Context): Intent = Intent(context, StartActivity::class.java)

        /**
         * Called by the time-zone picker once the chosen zone is stored: the caller that asked for
         * it tries again.
         */
        fun onTimeZonePicked(context: Context, retry: PlanetaryHours.Callback?) {
            // The context is not used. A null caller means nothing is retried.
            retry?.onRetry()
        }
    }
}
