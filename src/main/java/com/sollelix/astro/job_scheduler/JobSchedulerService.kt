// The background check AlarmScheduler.scheduleJob schedules: refreshes the alarms and the clock widget; from N on it schedules itself again.
package com.sollelix.astro.job_scheduler

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent
import android.os.Build
import com.sollelix.astro.receivers.ClockWidgetReceiver

class JobSchedulerService : JobService() {

    override fun onStartJob(params: JobParameters?): Boolean {
        // onStartJob runs on the main thread, so this work runs there too.
        AlarmScheduler().refreshAlarms()
        sendBroadcast(Intent(this, ClockWidgetReceiver::class.java).setAction(ClockWidgetReceiver.getClockUpdateAction()))
        // From N the job is a one-shot (minimum latency), so the next run is scheduled here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AlarmScheduler().scheduleJob(this)
        }
        // False means the work ended here, so no jobFinished call follows.
        return false
    }

    /**
     * False asks for no retry when the job is stopped.
     */
    override fun onStopJob(params: JobParameters?): Boolean = false
}
