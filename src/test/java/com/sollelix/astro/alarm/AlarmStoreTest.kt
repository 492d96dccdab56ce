/*
 * Stores one alarm whose ringtone and offset are left unset, through the database AppModule
 * provides, and reads it back. The insert runs on a single-thread executor and the test waits for
 * it. findAll is read with blockingGet on the io scheduler.
 */
package com.sollelix.astro.alarm

import com.sollelix.astro.di.AppModule
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class AlarmStoreTest {

    @Test
    fun storesAndReadsAnAlarmWithoutRingtoneOrOffset() {
        val db = AppModule(RuntimeEnvironment.getApplication()).provideDatabase()
        val alarm = AlarmConfig().apply {
            label = "Venus hour"
            kind = AlarmConfig.Kind.ALARM.ordinal
        }
        Executors.newSingleThreadExecutor().submit { db.alarmDao.insert(alarm) }.get()

        // single() also fails the test if the table holds anything other than exactly one row.
        val stored = db.alarmDao.findAll().subscribeOn(Schedulers.io()).blockingGet().single()
        assertEquals("Venus hour", stored.label)
        assertEquals(AlarmConfig.Kind.ALARM.ordinal, stored.kind)
    }
}
