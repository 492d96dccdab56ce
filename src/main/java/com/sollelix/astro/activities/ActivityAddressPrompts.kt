/*
 * Lets the user type an address, searches for matches after a pause, and returns the chosen one to
 * the caller. Each text change, the search button and the keyboard search action all go through
 * startSearch. It reuses one AddressSearchTask, updates its query and reposts it on a Handler, so
 * only the latest request runs. Results come back through the task's callback, which hides the
 * progress bar and shows the list only when there are matches. Picking an address from the adapter
 * ends the screen with that address.
 */
package com.sollelix.astro.activities

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.jakewharton.rxbinding2.widget.RxTextView
import com.sollelix.astro.R
import com.sollelix.astro.adapters.AddressAdapter
import com.sollelix.astro.rx.SearchObserver
import com.sollelix.astro.tasks.AddressSearchTask
import com.sollelix.astro.utils.setGone
import com.sollelix.astro.utils.setVisible
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class ActivityAddressPrompts : BaseActivity() {

    /**
     * Created in onCreate before initViews, because both the list and the search task use it.
     */
    private var adapter: AddressAdapter? = null
    private var searchHandler: Handler? = null
    /**
     * Built on the first search and reused afterwards; its query is replaced rather than a new
     * task being made, so removeCallbacks can find the pending post.
     */
    private var searchTask: AddressSearchTask? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_address_prompt
    }

    /**
     * Finishes without setResult, so the caller gets RESULT_CANCELED and no address.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onDestroy() {
        // A search still waiting to run is dropped with the screen.
        searchHandler?.removeCallbacks(searchTask)
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = AddressAdapter(this)
        // The chosen address goes back as a string array under EXTRA_ADDRESS; the keyboard is
        // hidden first so it does not stay over the calling screen.
        adapter?.setOnAddressSelectedListener { address: Array<String> ->
            runOnUiThread {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.address_input).windowToken, 0)
                val res = Intent()
                res.putExtra("EXTRA_ADDRESS", address)
                setResult(RESULT_OK, res)
                finish()
            }
        }
        initViews()
    }

    private fun initViews() {
        if (findViewById<Toolbar>(R.id.toolbar) != null) {
            setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
            if (supportActionBar != null) {
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
        }
        findViewById<LinearLayout>(R.id.search_button).setOnClickListener {
            startSearch(findViewById<EditText>(R.id.address_input).text.toString(), 10)
        }

        if (findViewById<EditText>(R.id.address_input).requestFocus()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }

        // RxBinding emits the field's current text on subscribe, so an empty query is scheduled
        // once at start. Each later change pushes the pending run back by 1000 ms, which acts as a
        // debounce.
        RxTextView.textChanges(findViewById<EditText>(R.id.address_input))
            .doOnNext(Consumer<CharSequence> { chars -> startSearch(chars.toString(), TimeUnit.SECONDS.toMillis(1)) })
            .subscribe(SearchObserver())

        // Returning false lets the default editor action handling go on after the search is
        // queued.
        findViewById<EditText>(R.id.address_input).setOnEditorActionListener(TextView.OnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                startSearch(findViewById<EditText>(R.id.address_input).text.toString(), 10)

                val inputManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(
                    findViewById<EditText>(R.id.address_input).windowToken,
                    0
                )
            }
            false
        })

        findViewById<ListView>(R.id.address_list).adapter = adapter
    }

    /**
     * Example: typing "Le" then "Len" within a second cancels the first post, so the search runs
     * once with "Len" one second after the last key. The button uses 10 ms, so it runs almost at
     * once.
     */
    private fun startSearch(str: String, delayMillis: Long) {
        // An empty query still schedules the task but leaves the progress bar as it is.
        if (str.isNotEmpty()) {
            findViewById<ProgressBar>(R.id.progress_bar).setVisible()
        }
        if (searchTask == null) {
            searchTask = AddressSearchTask(this, str, adapter, object : AddressSearchTask.SearchCallback {
                override fun onResult(arrayList: ArrayList<Any>) {
                    findViewById<ProgressBar>(R.id.progress_bar).setGone()
                    findViewById<ListView>(R.id.address_list).visibility = if (arrayList.size > 0) View.VISIBLE else View.GONE
                }
            })
        } else {
            searchTask?.setQuery(str)
        }

        // Схедулим поиск адресов с задержкой
        if (searchHandler == null) {
            // The no-argument Handler binds to the calling thread's looper; startSearch is only
            // called from UI callbacks here, so the task runs on the main thread.
            searchHandler = Handler()
        }
        searchHandler?.removeCallbacks(searchTask)
        searchHandler?.postDelayed(searchTask, delayMillis)
    }

    companion object {

        /**
         * Callers must start this with a for-result call to receive the EXTRA_ADDRESS result.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, ActivityAddressPrompts::class.java)
        }
    }
}
