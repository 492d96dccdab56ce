package com.sollelix.astro.utils

import android.app.ActivityManager
import android.content.Context

class ServiceRunningChecker {
    companion object {
        /**
         * True when a service of this class runs in the app's process.
         */
        @Suppress("DEPRECATION")
        fun isRunning(serviceClass: Class<*>, context: Context): Boolean {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Int.MAX_VALUE asks for every entry. On newer Android this deprecated call lists only
            // the app's own services.
            return manager.getRunningServices(Int.MAX_VALUE)
                    .any { it.service.className == serviceClass.name }
        }
    }
}
