/*
 * Lets the user pick an activity from one of four tabbed lists and returns a chosen upcoming
 * planetary hour to the caller. onCreate takes the shared PlanetaryHours from the application.
 * setUpToolbarAndTabs then builds one SimpleAdapter per row list and swaps it into the single
 * activities_list whenever the tab changes, recording the tab tag in selectedTab. A click in that
 * list saves the row's second column through SettingsDialog against the loaded hours, reads the
 * matches back and fills activities_list_second with their start times. Clicking one of those puts
 * its formatted time and day/night kind into the result intent and finishes the activity.
 */
package com.sollelix.astro.activities

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TabHost
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.sollelix.astro.AstroApp
import com.sollelix.astro.R
import com.sollelix.astro.adapters.SettingsDialog
import com.sollelix.astro.utils.DateTimeUtils
import com.sollelix.astro.utils.PlanetaryHours
import com.sollelix.astro.utils.logCrash

import java.util.Calendar
import java.util.Date

class ActivitiesListActivity : AppCompatActivity() {
    
    /**
     * Second-column values of each row list, one list per tab in tag order "1" to "4"; they pick
     * the icons and are passed to onListDataChanged.
     */
    var primaryNames: ArrayList<String>? = null
    var secondaryNames: ArrayList<String>? = null
    var tertiaryNames: ArrayList<String>? = null
    var quaternaryNames: ArrayList<String>? = null
    
    /**
     * One adapter per tab, built once in populateAdapters and swapped into the shared
     * activities_list by the tab listener.
     */
    var primaryAdapter: SimpleAdapter? = null
    var secondaryAdapter: SimpleAdapter? = null
    var tertiaryAdapter: SimpleAdapter? = null
    var quaternaryAdapter: SimpleAdapter? = null
    
    private var tracker: Tracker? = null
    private lateinit var astroClock: PlanetaryHours
    /**
     * Tag of the current tab, "1" to "4"; the click handler decodes it to choose which row list
     * the clicked position indexes.
     */
    private var selectedTab: String = ""
    private lateinit var tabHost: TabHost
    /**
     * Start times shown in activities_list_second; selectedKeys at the same index holds that row's
     * day/night kind, so both are cleared and filled together.
     */
    var selectedNames = ArrayList<String>()
    var selectionStore: SettingsDialog? = null
    var selectedKeys = ArrayList<String>()
    
    /**
     * Listener that only logs the clicked position.
     */
    private object ItemClickLogger : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            logCrash("$TAG: $position")
        }
    }
    
    /**
     * Builds the four tab adapters from astroClock's row lists. Column 0 is shown as the title and
     * column 1 picks the icon, so adapter row i matches row i of its list, which the click handler
     * relies on.
     */
    private fun populateAdapters(){
        fun extractFirstColumn(rows: ArrayList<Array<String>>): ArrayList<String> {
            return ArrayList<String>().also {
                for(row in rows){
                    it.add(row[0])
                }
            }
        }
        
        fun extractSecondColumn(rows: ArrayList<Array<String>>): ArrayList<String> {
            return ArrayList<String>().also {
                for(row in rows){
                    it.add(row[1])
                }
            }
        }
    
        // Maps each name to a white planet drawable by comparing it with localized strings; a name
        // that matches none leaves 0 in that slot of the IntArray.
        fun resolveIconResources(variables: ArrayList<String>): IntArray {
            var heavenBody = IntArray(variables.size)
        
            for(i in variables.indices){
                when (variables[i]) {
                    resources.getString(R.string.moon) -> heavenBody[i] = R.drawable.ic_moon_white
                    resources.getString(R.string.mars) -> heavenBody[i] = R.drawable.ic_mars_white
                    resources.getString(R.string.jupiter) -> heavenBody[i] = R.drawable.ic_jupiter_white
                    resources.getString(R.string.venus) -> heavenBody[i] = R.drawable.ic_venus_white
                    resources.getString(R.string.saturn) -> heavenBody[i] = R.drawable.ic_saturn_white
                    resources.getString(R.string.sun) -> heavenBody[i] = R.drawable.ic_sun_white
                    resources.getString(R.string.mercury) -> heavenBody[i] = R.drawable.ic_mercury_white
                }
            }
            return heavenBody
        }
    
        // Pairs names[i] with icons[i] under the keys "icon" and "name", which from and to bind to
        // the row layout's icon and title views; icons must be at least as long as names.
        fun createGridAdapter(names: ArrayList<String>, icons: IntArray): SimpleAdapter {
            val dataset: MutableList<Map<String, Any>> = ArrayList()

            for(i in 0 until names.size){
                val row = HashMap<String, Any>(2)

                row["icon"] = icons[i]
                row["name"] = names[i]

                dataset.add(row)

            }

            val from = arrayOf("icon", "name"); val to = intArrayOf(R.id.activities_icon, R.id.activities_title)

            return SimpleAdapter(this, dataset, R.layout.activity_row_item, from, to)
        }
    
    
        val primaryFirstColumn = extractFirstColumn(astroClock.primaryRows())
        val secondaryFirstColumn = extractFirstColumn(astroClock.secondaryRows())
        val tertiaryFirstColumn = extractFirstColumn(astroClock.tertiaryRows())
        val quaternaryFirstColumn = extractFirstColumn(astroClock.quaternaryRows())
        
        // Column 1 is what resolveIconResources compares with planet names and what the click
        // handler saves for the clicked row.
        primaryNames = extractSecondColumn(astroClock.primaryRows())
        secondaryNames = extractSecondColumn(astroClock.secondaryRows())
        tertiaryNames = extractSecondColumn(astroClock.tertiaryRows())
        quaternaryNames = extractSecondColumn(astroClock.quaternaryRows())
        
        val primaryIcons = resolveIconResources(primaryNames!!); val secondaryIcons = resolveIconResources(secondaryNames!!); val tertiaryIcons = resolveIconResources(tertiaryNames!!)
        val quaternaryIcons = resolveIconResources(quaternaryNames!!)
        
        primaryAdapter = createGridAdapter(primaryFirstColumn, primaryIcons)
        secondaryAdapter = createGridAdapter(secondaryFirstColumn, secondaryIcons)
        tertiaryAdapter = createGridAdapter(tertiaryFirstColumn, tertiaryIcons)
        quaternaryAdapter = createGridAdapter(quaternaryFirstColumn, quaternaryIcons)
    }
       
    /**
     * Sets the first list's click handler; the tab listener reinstalls it on every tab change.
     */
    private fun installItemClickListener() {
        findViewById<ListView>(R.id.activities_list).setOnItemClickListener { _, _, position, _ ->
            val range = DateTimeUtils.getDefaultCalendar()
            val now = range.timeInMillis
            // from yesterday, whose night hours run until today's sunrise
            range.add(Calendar.DATE, -1)
            
            // The window ends three days after the current calendar time; for example, noon on
            // Monday gives an end at noon on Thursday.
            val end = DateTimeUtils.getDefaultCalendar(); end.add(Calendar.DATE, 3)
            
            // Loads period hours from yesterday to end. In the callback it stores the clicked
            // row's second column for the current tab, then reads back the matching hours.
            astroClock.loadRange(range, end, PlanetaryHours.EventKeys.period) {
                when (Integer.decode(selectedTab)) {
                    1 -> {
                        selectionStore!!.saveSelection(astroClock.periodHours(), arrayOf(astroClock.primaryRows()[position][1]))
                    }
                    2 -> {
                        selectionStore!!.saveSelection(astroClock.periodHours(), arrayOf(astroClock.secondaryRows()[position][1]))
                    }
                    3 -> {
                        selectionStore!!.saveSelection(astroClock.periodHours(), arrayOf(astroClock.tertiaryRows()[position][1]))
                    }
                    4 -> {
                        selectionStore!!.saveSelection(astroClock.periodHours(), arrayOf(astroClock.quaternaryRows()[position][1]))
                    }
                }
                // The second list shows the start of each matching hour; selectedKeys holds the
                // day/night kind of the same row.
                selectedNames.clear()
                selectedKeys.clear()
                for (row in selectionStore!!.loadSelection()!!) {
                    // only the coming hours; a day's closing entry (index 24) repeats the next sunrise
                    if (row[0].toLong() !in now..end.timeInMillis || astroClock.periodHours()[row[1].toInt()].hourOrder == 24) continue
                    // Both lists gain an entry only here, which keeps their indices aligned for
                    // the second list's click handler.
                    selectedNames.add(DateTimeUtils.formatDateTime(row[0].toLong()))
                    selectedKeys.add(row[3])
                }
    
                findViewById<ListView>(R.id.activities_list_second).adapter = ArrayAdapter(applicationContext, R.layout.custom_activities_text, selectedNames.toTypedArray())
    
                // Position here indexes selectedNames and selectedKeys, which were filled in the
                // same order as the adapter's items.
                findViewById<ListView>(R.id.activities_list_second).setOnItemClickListener { _, _, position, _ ->
                    val result = Intent()

                    result.putExtra(getDateKey(), selectedNames[position])
                    result.putExtra(getDayOrNightKey(), selectedKeys[position])
    
                    // The caller reads the time and kind back with getDateKey and
                    // getDayOrNightKey.
                    this.setResult(RESULT_OK, result)
                    this.finish()
                }
            }
        }
    }
    
    fun onListDataChanged(names : ArrayList<String>?){}
    
    fun setUpToolbarAndTabs(){
        (findViewById<View>(com.sollelix.astro.R.id.toolbar) as Toolbar)?.let {
            setSupportActionBar(it)
            // Draw the content behind a translucent status bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
            if (supportActionBar != null) {
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            }
        }
    
        // setup() must run before addTab on a TabHost that is found by id rather than hosted by a
        // TabActivity.
        tabHost = findViewById(android.R.id.tabhost)
        tabHost.setup()
    
        // Created before populateAdapters and before the listeners that call saveSelection and
        // loadSelection through it.
        selectionStore = SettingsDialog(applicationContext, PlanetaryHours.EventKeys.period)
    
        populateAdapters()
    
    
        // All four tabs share activities_list as their content; only the adapter set by the tab
        // listener differs, chosen by the tag decoded as 1 to 4.
        var spec : TabHost.TabSpec = tabHost.newTabSpec("1")
        spec.setIndicator(getString(R.string.tab_personal))
        spec.setContent(R.id.activities_list)
        tabHost.addTab(spec)

        spec = tabHost.newTabSpec("2")
        spec.setIndicator(getString(R.string.tab_relations))
        spec.setContent(R.id.activities_list)
        tabHost.addTab(spec)

        spec = tabHost.newTabSpec("3")
        spec.setIndicator(getString(R.string.tab_activities))
        spec.setContent(R.id.activities_list)
        tabHost.addTab(spec)

        spec = tabHost.newTabSpec("4")
        spec.setIndicator(getString(R.string.tab_others))
        spec.setContent(R.id.activities_list)
        tabHost.addTab(spec)

        // Expects each indicator to be a LinearLayout whose child at index 1 is the title
        // TextView.
        for (i in 0 until tabHost.tabWidget.childCount) {
            val vg = tabHost.tabWidget.getChildAt(i) as LinearLayout
            val title = vg.getChildAt(1) as TextView
            title.setTextColor(Color.parseColor("#ffffff"))
        }
        
        // Records the tag, swaps in that tab's adapter and reinstalls the click handler.
        tabHost.setOnTabChangedListener { tabId ->
            selectedTab = tabId
            when (Integer.decode(tabId)) {
                1 -> {
                    findViewById<ListView>(R.id.activities_list).adapter = primaryAdapter
                    onListDataChanged(primaryNames)
                }
                2 -> {
                    findViewById<ListView>(R.id.activities_list).adapter = secondaryAdapter
                    onListDataChanged(secondaryNames)
                }
                3 -> {
                    findViewById<ListView>(R.id.activities_list).adapter = tertiaryAdapter
                    onListDataChanged(tertiaryNames)
                }
                4 -> {
                    findViewById<ListView>(R.id.activities_list).adapter = quaternaryAdapter
                    onListDataChanged(quaternaryNames)
                }
            }
            installItemClickListener()
        }
    
        // Index 1 is the tab tagged "2". Moving off the default index 0 fires the tab listener, so
        // selectedTab and the adapter are set before the first click.
        tabHost.currentTab = 1
        tabHost.tabWidget.setCurrentTab(1)

        findViewById<ListView>(R.id.activities_list).setOnItemClickListener(ItemClickLogger)
    
        installItemClickListener()
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activities_lists)
    
        // Shared instance from the application; loadKeywords runs before setUpToolbarAndTabs,
        // whose populateAdapters reads its row lists.
        astroClock = (applicationContext as AstroApp).astroClock
        astroClock.loadKeywords()
    
        setUpToolbarAndTabs()
    }
    
    override fun onResume() {
        super.onResume()
        
        logCrash("$TAG: Setting screen name")
        // The screen hit and the event hit are sent only when tracker is non-null.
        tracker?.let {
            it.setScreenName("Screen: ${TAG}")
            it.send(HitBuilders.ScreenViewBuilder().build())
        }
    
        val builder = HitBuilders.EventBuilder()
    
        builder.setCategory("Action")
        
        builder.setAction("Share")
        
        tracker?.send(builder.build())
    }
    
    /**
     * Intent extra keys shared with the caller that reads this activity's result.
     */
    companion object {
        private val TAG = ActivitiesListActivity::class.java.simpleName
        private val DATE_EXTRA_KEY = "EXTRA_DATE_SELECTED"
        private val HOUR_EXTRA_KEY = "EXTRA_HOUR_SELECTED"
        private val DAY_OR_NIGHT_EXTRA_KEY = "EXTRA_DAY_OR_NIGHT_HOUR"
        
        fun getDateKey() : String = DATE_EXTRA_KEY
        fun getHourKey() : String = HOUR_EXTRA_KEY
        fun getDayOrNightKey() : String = DAY_OR_NIGHT_EXTRA_KEY
    }
}
