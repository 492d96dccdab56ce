/*
 * Shows stored feed articles in a list and starts a feed sync from Firestore. onCreate builds the
 * disposables, repository and schedulers and starts one sync; onViewCreated wires up the
 * empty-state text, the refresh button and the recycler. onStart subscribes to the application's
 * refresh subject and pushes a value, so articles load at once. Each load reads the repository's
 * first list on the io scheduler and shows it on the main thread. Subscriptions live in one
 * CompositeDisposable, which onStop and onDestroyView clear.
 */
package com.sollelix.astro.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.firestore.QuerySnapshot
import com.sollelix.astro.AdAware
import com.sollelix.astro.AstroApp
import com.sollelix.astro.R
import com.sollelix.astro.activities.BaseActivity
import com.sollelix.astro.adapters.FeedAdapter
import com.sollelix.astro.data.persistence.articles.ArticleDao
import com.sollelix.astro.data.persistence.articles.ArticleRepository
import com.sollelix.astro.di.getComponent
import com.sollelix.astro.job_scheduler.ArticleSyncScheduler
import com.sollelix.astro.feed.FeedItem
import com.sollelix.astro.utils.getStringRes
import com.sollelix.astro.utils.rx.RxSchedulers
import com.sollelix.astro.utils.rx.RxSchedulersImpl
import com.sollelix.astro.utils.showToast
import com.sollelix.astro.utils.updateVisibility
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.Subject
import javax.inject.Inject

/**
 * Fragment for loading articles
 */
class FeedFragment : BaseFragment(), AdAware {
    /**
     * Created in onCreate and holds every Rx subscription, so a single clear drops them all.
     */
    private lateinit var disposables: CompositeDisposable

    /**
     * Taken from the application in onStart; each value it emits triggers one loadArticles call.
     */
    private var refreshSubject: Subject<Boolean>? = null

    private lateinit var tvEmpty: TextView

    private lateinit var articlesRepository: ArticleRepository

    private lateinit var rxSchedulers: RxSchedulers

    private lateinit var feedAdapter: FeedAdapter

    @Inject
    lateinit var articlesDao: ArticleDao

    /**
     * Injection runs at construction, so articlesDao is set before onCreate builds the repository
     * from it.
     */
    init {
        getComponent().inject(this)
    }

    override fun getAdUnitStringId() = R.string.banner_ad_unit_id_feed

    override fun getLayoutResId() = R.layout.fragment_feed_tab

    override fun onStart() {
        super.onStart()
        refreshSubject = (activity?.application as AstroApp).subject
        // The subscription goes into disposables, which onStop clears, so a subscription
        // made in onStart does not outlive the view.
        disposables.add(refreshSubject!!.subscribe({ loadArticles() }, { it.printStackTrace() }))
        // Emitting right after subscribing makes the subscription above load the articles
        // immediately.
        refreshSubject!!.onNext(true)
    }

    private fun loadArticles() {
        // take(1) ends after the first list, so each refresh signal causes one read rather than a
        // lasting watch of the repository.
        val articlesListFlowable = articlesRepository.getArticles().take(1)
            .subscribeOn(rxSchedulers.io())
            .observeOn(rxSchedulers.mainThread())
        disposables.add(articlesListFlowable.subscribe({ items -> showArticles(items) }) { it.printStackTrace() })
    }

    private fun showArticles(list: List<FeedItem>) {
        // The empty text shows only when the list has no items.
        updateVisibility(tvEmpty, list.isEmpty())
        feedAdapter.setItems(list)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvEmpty = view.findViewById(android.R.id.empty)
        // The button runs the same sync that onCreate starts.
        requireView().findViewById<FloatingActionButton>(R.id.fab_refresh_feed).setOnClickListener { syncFeeds() }
        setupRecyclerView()
    }

    private fun syncFeeds() {
        // Does nothing when the fragment is detached. Without a network it shows a snackbar, which
        // needs the host to be a BaseActivity.
        activity?.let { activity ->
            if (AstroApp.networkMonitor.isNetworkAvailable(activity)) {
                val settings = FirebaseFirestoreSettings.Builder()
                    .build()
                FirebaseFirestore.setLoggingEnabled(true)
                val db = FirebaseFirestore.getInstance()
                db.setFirestoreSettings(settings)
                // Reads the whole "feeds" collection once. On success the documents go to
                // ArticleSyncScheduler; on failure a toast is shown.
                db.collection("feeds")
                    .get()
                    .addOnCompleteListener(object : OnCompleteListener<QuerySnapshot> {
                        override fun onComplete(
                            task: Task<QuerySnapshot>
                        ) {
                            if (task.isSuccessful) {
                                // The callback can arrive after the fragment has left its
                                // activity, so the activity is looked up again and the sync is
                                // skipped if it is gone.
                                this@FeedFragment.activity?.let {
                                    ArticleSyncScheduler(it).syncFeeds(task.result!!.documents)
                                }
                            } else {
                                showToast("Error getting documents")
                            }
                        }
                    })
            } else {
                (activity as BaseActivity).showSnackbar(getStringRes(R.string.no_internet))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        disposables = CompositeDisposable()
        articlesRepository = ArticleRepository(articlesDao)
        rxSchedulers = RxSchedulersImpl()
        // A sync starts on every creation, before any view exists.
        syncFeeds()
    }

    // onStart subscribes again, so a stopped fragment drops its subscriptions.
    override fun onStop() {
        super.onStop()
        // clear, unlike dispose, leaves the composite usable, so the next onStart can add to it.
        disposables.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing an already empty composite has no effect, so clearing after onStop is harmless.
        disposables.clear()
    }

    private fun setupRecyclerView() {
        feedAdapter = FeedAdapter()
        // The list is vertical and not reversed.
        requireView().findViewById<RecyclerView>(R.id.feed_recycler).layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.feed_recycler).adapter = feedAdapter
    }
}
