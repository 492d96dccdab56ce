/*
 * Sets up the application process: onCreate stores the running object as the shared instance,
 * clears cached sunrise/sunset data once after an upgrade, starts ads, Joda-Time, the default
 * locale, crash reporting and an analytics tracker, then builds the AppComponent and injects into
 * itself last. The companion holds process-wide state: a lazily created shared Calendar, the
 * time-zone helper, and a connectivity check. Code that reads appComponent or instance needs
 * onCreate to have run first.
 */
package com.sollelix.astro

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sollelix.astro.di.AppComponent
import com.sollelix.astro.utils.DateTimeUtils
import com.sollelix.astro.utils.PlanetaryHours
import com.sollelix.astro.utils.prefs.CachedSunRiseSetPref
import com.sollelix.astro.utils.prefs.LocalePref
import com.sollelix.astro.utils.prefs.TimeZonePref
import com.sollelix.astro.utils.prefs.UpgradedPref
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import net.danlew.android.joda.JodaTimeAndroid
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class AstroApp : androidx.multidex.MultiDexApplication() {

    companion object {
        /**
         * Written in onCreate. Volatile, so the double-checked read in getOrCreateInstance sees a
         * write made on another thread.
         */
        @Volatile
        var instance: AstroApp? = null
            private set
        private var calendar: Calendar? = null
        fun getCalendar() = calendar
        /**
         * The first call stores DateTimeUtils.currentCalendar, and later calls return that same
         * object. After setCalendar(null), the next call creates a new one.
         */
        fun getOrCreateCalendar(): Calendar? {
            if (getCalendar() == null) setCalendar(DateTimeUtils.currentCalendar)
            return getCalendar()
        }

        fun setCalendar(value: Calendar?) {
            calendar = value
        }

        /** Sets the calendar's zone to the chosen one (TimeZonePref), when one is chosen. */
        fun applyTimeZone(calendar: Calendar) {
            val zone = TimeZonePref.Companion.timeZone
            // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise.
            if (zone != "") calendar.timeZone = TimeZone.getTimeZone(zone)
        }

        /**
         * Returns the instance that onCreate set. Only if none exists yet does it construct an
         * AstroApp itself, under the class lock.
         */
        fun getOrCreateInstance(): AstroApp? {
            if (instance == null) {
                synchronized(AstroApp::class.java) {
                    if (instance == null) {
                        instance = AstroApp()
                    }
                }
            }
            return instance
        }


        /**
         * Returns true at the first network that is Wi-Fi or mobile and CONNECTED. Other network
         * types are not counted, and any exception yields false.
         */
        fun isNetworkConnected(context: Context): Boolean {
            return try {
                val cm =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val allNetworks = cm.allNetworks
                    for (i in allNetworks) {
                        // A network can disappear between the two calls, so a null NetworkInfo is
                        // skipped.
                        val networkInfo = cm.getNetworkInfo(i) ?: continue
                        if (networkInfo.type == ConnectivityManager.TYPE_WIFI || networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                            if (networkInfo.state == NetworkInfo.State.CONNECTED) {
                                return true
                            }
                        }
                    }
                } else {
                    val networkInfo = cm.allNetworkInfo
                    if (networkInfo != null) {
                        for (netInfo in networkInfo) {
                            if (netInfo.type == ConnectivityManager.TYPE_WIFI || netInfo.type == ConnectivityManager.TYPE_MOBILE) {
                                if (netInfo.state == NetworkInfo.State.CONNECTED) {
                                    return true
                                }
                            }
                        }
                    }
                }
                false
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
        /** The application and its connection state, for callers outside a Context. */
        object NetworkMonitor {
            /**
             * Throws NullPointerException if called before onCreate has set instance.
             */
            fun getApplication(): AstroApp = instance!!
            fun isConnected(context: Context): Boolean = isNetworkConnected(context)
            fun isNetworkAvailable(context: Context?): Boolean = context != null && isNetworkConnected(context)
        }

        /**
         * JvmField exposes this as a static field for Java callers.
         */
        @JvmField
        val networkMonitor = NetworkMonitor

        /**
         * Assigned only near the end of onCreate. Reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appComponent: AppComponent
            protected set


    }

    /**
     * Although clock is nullable, reading it before astroClock is assigned throws, because
     * astroClock is lateinit.
     */
    val clock: PlanetaryHours?
        get() = astroClock

    lateinit var astroClock: PlanetaryHours


    /**
     * The first read creates and stores a PublishSubject, so the getter never returns null. After
     * setting it to null, the next read makes a new subject, and subscribers of the old one stop
     * receiving events from it.
     */
    var subject: Subject<Boolean>? = null
        get() = field ?: PublishSubject.create<Boolean>().also { field = it }

    // Clears the cached sunrise/sunset data once for versions 2.23 and later.
    fun checkAppVersion() {
        // For example, "2.23-beta" is split to "2.23", which parses to 2.23.
        val version =
            packageManager.getPackageInfo(packageName, 0).versionName.split("-")[0].toDouble()
        // The UpgradedPref flag makes the clearing happen only once per install.
        if (version >= 2.23 && !UpgradedPref.Companion.isUpgraded) {
            CachedSunRiseSetPref.Companion.setCachedSunRiseSet("")
            UpgradedPref.Companion.setUpgraded(true)
        }
    }

    val subjectInstance: Subject<Boolean>
        get() {
            if (subject == null) {
                subject = PublishSubject.create<Boolean>()
            }
            return subject as Subject<Boolean>
        }

    override fun onCreate() {
        super.onCreate()
        // Assigned first so the later setup steps and the companion helpers can reach the
        // application.
        instance = this
        checkAppVersion()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        try {
            // A failure here is logged and startup continues.
            MobileAds.initialize(this, getString(R.string.ad_mob))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        JodaTimeAndroid.init(this)
        // Stores the device default (for example "en_US") only when no locale is saved yet.
        if (LocalePref.Companion.instance.localePref.length == 0)
            LocalePref.Companion.instance.localePref = Locale.getDefault().toString()
        try {
            FirebaseCrashlytics.getInstance()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        initTracker()

        // Built last, after preferences and trackers are ready.
        appComponent = AppComponent.Factory.from(this)
        appComponent.inject(this)
    }

    private var tracker: Tracker? = null

    private fun initTracker() {
        // Configured from R.xml.global_tracker. It then reports uncaught exceptions, collects the
        // advertising ID and tracks activities automatically.
        tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker)
        tracker?.apply {
            enableExceptionReporting(true)
            enableAdvertisingIdCollection(true)
            enableAutoActivityTracking(true)
        }
    }


}
