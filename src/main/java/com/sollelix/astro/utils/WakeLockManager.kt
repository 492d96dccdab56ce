package com.sollelix.astro.utils

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.PowerManager

object WakeLockManager {

    private val TAG = "WakeLock"

    private var partialWakeLock: PowerManager.WakeLock? = null
    private var fullWakeLock: PowerManager.WakeLock? = null
    private var proximityWakeLock: PowerManager.WakeLock? = null
    private var keyguardLock: KeyguardManager.KeyguardLock? = null
    private var keyguardManager: KeyguardManager? = null

    fun initLocks(context: Context) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

        // The keyguard manager and lock and the full wake lock are created once and kept; the other
        // wake locks are recreated on every call.
        if (keyguardManager == null) {
            keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        }
        if (keyguardLock == null) {
            keyguardLock = keyguardManager!!.newKeyguardLock(TAG)
        }

        // Kept while it exists, so a lock held from an earlier call stays reachable for release.
        if (fullWakeLock == null) {
            fullWakeLock = powerManager.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "Loneworker - FULL WAKE LOCK")
        }

        partialWakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "Loneworker - PARTIAL WAKE LOCK")
        // The proximity lock is created but never acquired here; release only acts if something
        // else holds it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            proximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG)
        }
    }

    fun isFullWakeLockHeld(): Boolean {
        return if (fullWakeLock != null && fullWakeLock!!.isHeld) {
            true
        } else false
    }

    fun isKeyguardLocked(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && keyguardManager != null && keyguardManager!!.isKeyguardLocked
    }

    fun isPartialWakeLockHeld(): Boolean {
        return if (partialWakeLock != null && partialWakeLock!!.isHeld) {
            true
        } else false
    }

    fun releaseLocks() {
        if (isFullWakeLockHeld()) {
            fullWakeLock!!.release()
        }
        if (isPartialWakeLockHeld()) {
            partialWakeLock!!.release()
        }

        if (isProximityWakeLockHeld()) {
            proximityWakeLock!!.release()
        }

        // The keyguard lock is re-enabled even though the device reports unlocked once it is
        // disabled, and the reference is then dropped so initLocks makes a new one.
        if (keyguardLock != null) {
            keyguardLock!!.reenableKeyguard()
            keyguardLock = null
        }
    }


    fun acquireWakeLocks(context: Context) {
        // Initialising first guarantees fullWakeLock is non-null, so the !! below cannot fail.
        initLocks(context)
        if (!isFullWakeLockHeld()) {
            // Acquired without a timeout, so it stays held until releaseLocks is called.
            fullWakeLock!!.acquire()
        }
        if (isKeyguardLocked()) {
            if (keyguardLock != null) {
                keyguardLock!!.disableKeyguard()
            }
        }
    }

    fun isProximityWakeLockHeld(): Boolean = proximityWakeLock != null && proximityWakeLock!!.isHeld
}
