/*
 * Lists the user's alarms and lets the user add, edit, toggle and delete them. New alarms go
 * through openPreferencesWithPermission, which opens the preferences screen and asks for storage
 * read permission only if opening throws a SecurityException. Edits open the same screen with the
 * alarm's id. onActivityCreated observes the view model's alarms, and each emission refills the
 * adapter and the empty text and sets the delete and toggle listeners again. Any return from the
 * preferences screen reloads the list and refreshes the scheduled alarms.
 */
package com.sollelix.astro.fragments.alarm

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.sollelix.astro.AdAware
import com.sollelix.astro.R
import com.sollelix.astro.activities.AlarmPreferencesActivity
import com.sollelix.astro.adapters.AlarmAdapter
import com.sollelix.astro.fragments.BaseFragment
import com.sollelix.astro.job_scheduler.AlarmScheduler
import com.sollelix.astro.alarm.AlarmConfig
import com.sollelix.astro.receivers.AlarmBootServiceBC
import com.sollelix.astro.utils.lazyNone
import com.sollelix.astro.utils.logCrash
import com.sollelix.astro.utils.updateVisibility
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import io.reactivex.disposables.CompositeDisposable

/**
 * Fragment for setting alarms
 */
class AlarmFragment : BaseFragment(), AdAware {
    /**
     * Set in onViewCreated; both this button and the empty text open the screen for a new alarm.
     */
    private var addButton: FloatingActionButton? = null

    lateinit var adapter: AlarmAdapter
    /**
     * Fetched on first use and scoped to this fragment.
     */
    val viewModel : AlarmViewModel by lazyNone { ViewModelProviders.of(this).get(AlarmViewModel::class.java) }
    /**
     * Set in onActivityCreated and observed by observeAlarms.
     */
    private var alarmsLiveData: LiveData<List<AlarmConfig>>? = null

    private val disposables = CompositeDisposable()

    override fun getAdUnitStringId() = R.string.banner_ad_unit_id_alarm

    override fun getLayoutResId() = R.layout.fragment_alarm_tab

    companion object {
        private val TAG = AlarmFragment::class.java.simpleName
        /**
         * Matched in onRequestPermissionsResult to recognise this storage request.
         */
        private val PERMISSION_REQUEST_CODE = 123
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // An empty result array is ignored. Only a grant of the first permission for this request
        // code opens the preferences screen.
        if (grantResults.isNotEmpty()) {
            when (requestCode) {
                PERMISSION_REQUEST_CODE -> if ((grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    openAlarmPreferences()
                }
            }
        }
    }

    private fun openAlarmPreferences(alarmId: Int = 0) {
        val intent = Intent(context, AlarmPreferencesActivity::class.java)
        // The default id of 0, or any id that is not positive, opens the screen for a new alarm
        // with no "alarm" extra. A positive id, e.g. 5, is passed on so that the screen edits that
        // alarm.
        if (alarmId > 0) {
            intent.putExtra("alarm", alarmId)
        }
        // request code of the alarm preferences screen
        startActivityForResult(intent, 234)
    }

    private fun openPreferencesWithPermission() {
        activity?.let {
            // Opening is tried first. Only a SecurityException leads to the permission check, and
            // if the permission is already granted the screen is opened again.
            try {
                openAlarmPreferences()
            } catch (e: SecurityException) {
                val permissionCheck = ContextCompat.checkSelfPermission(it, Manifest.permission.READ_EXTERNAL_STORAGE)
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ),
                        PERMISSION_REQUEST_CODE
                    )
                } else {
                    openAlarmPreferences()
                }
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        addButton = rootView.findViewById<View>(R.id.new_alarm) as FloatingActionButton
        rootView.findViewById<TextView>(android.R.id.empty).setOnClickListener { openPreferencesWithPermission() }
        addButton!!.setOnClickListener { openPreferencesWithPermission() }

        requireView().findViewById<RecyclerView>(R.id.alarm_recycler).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.alarm_recycler).isLongClickable = true
        adapter = AlarmAdapter()
        requireView().findViewById<RecyclerView>(R.id.alarm_recycler).adapter = adapter
        // Tapping a row edits that alarm by passing its id.
        adapter.setOnAlarmClickListener { openAlarmPreferences(it.id) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("-->", "")
        // Every return from a started activity reloads the list and reschedules the alarms,
        // whatever its request code or result code.
        reloadAlarms()
        AlarmScheduler().refreshAlarms()
    }

    private fun reloadAlarms() {
        // The adapter exists only after onViewCreated, so no observer is added before that. Each
        // call adds an observer tied to the view's lifecycle.
        if (::adapter.isInitialized) {
            viewModel.getAlarms().observe(viewLifecycleOwner, Observer { alarms ->
                adapter.setItems(alarms)
                updateVisibility(
                    requireView().findViewById(android.R.id.empty),
                    alarms.isEmpty()
                )
            })
        }
    }

    private fun deleteAlarm(alarm: AlarmConfig) {
        // The list reloads once the alarm is deleted.
        disposables.add(
                viewModel.deleteAlarm(alarm)
                    .subscribe({
                      reloadAlarms()
                    }, { logCrash("$TAG: error deleting alarm") }))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Read here, after the view exists, so viewLifecycleOwner is available to observe it.
        alarmsLiveData = viewModel.getAlarms()
        observeAlarms()
    }

    private fun observeAlarms() {
        // Removing this owner's observers first keeps repeated calls from stacking observers on
        // the same LiveData.
        alarmsLiveData?.removeObservers(viewLifecycleOwner)
        alarmsLiveData?.observe(viewLifecycleOwner, Observer { alarms ->
            adapter.setItems(alarms)
            updateVisibility(
                 requireView().findViewById(android.R.id.empty),
                alarms.isEmpty()
            )
            // Each delete asks for confirmation first; the negative button only dismisses the
            // dialog.
            adapter.setOnDeleteListener { alarm ->
                activity?.let {
                    MaterialDialog(it).apply {
                       title(R.string.delete)
                        message(R.string.delete_this_alarm)
                        positiveButton {
                                deleteAlarm(alarm)
                        }
                       negativeButton {  }
                    }.show()
                }
            }

            // A toggle saves the alarm and reschedules the alarms once the update succeeds. It
            // sends the AlarmBootServiceBC broadcast at once, without waiting for the save.
            adapter.setOnToggleListener {
                logCrash("$TAG: ${it.enabled}")
                viewModel.updateAlarm(it)
                    .subscribe({
                        AlarmScheduler().refreshAlarms()
                        logCrash("$TAG: alarm updated")
                    }, { logCrash("$TAG: alarm not updated") })
                activity?.let { activity ->
                    activity.sendBroadcast(
                                Intent(activity, AlarmBootServiceBC::class.java), null)
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear rather than dispose, so the same composite can hold new deletes if the view is
        // created again.
        disposables.clear()
    }
}
