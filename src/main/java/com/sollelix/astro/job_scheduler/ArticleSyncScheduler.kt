/*
 * Saves feed documents locally, then rebuilds articles from the stored feeds in two reactive
 * flows. syncFeeds turns each document into a Feed and saves it on the io scheduler, then takes
 * one snapshot of the stored feeds and pushes it into articlesSubject. On the first call only, a
 * second subscription maps each list from that subject to article items, saves them, clears old
 * ones and emits true on loadingSubject on the main thread.
 */
package com.sollelix.astro.job_scheduler

import android.content.Context
import com.google.firebase.firestore.DocumentSnapshot
import com.sollelix.astro.AstroApp
import com.sollelix.astro.data.persistence.articles.ArticleDao
import com.sollelix.astro.data.persistence.articles.ArticleRepository
import com.sollelix.astro.data.persistence.articles.FeedRepository
import com.sollelix.astro.data.persistence.articles.FeedDao
import com.sollelix.astro.di.Injector
import com.sollelix.astro.domain.mapping.ArticleMapper
import com.sollelix.astro.domain.mapping.FeedFetcher
import com.sollelix.astro.feed.Feed
import com.sollelix.astro.feed.FeedItem
import com.sollelix.astro.utils.rx.RxSchedulers
import com.sollelix.astro.utils.rx.RxSchedulersImpl
import javax.inject.Inject
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

/**
 * Saves feed documents locally and refreshes the articles built from them.
 *
 */

class ArticleSyncScheduler(context: Context) {
    /**
     * Filled by the Injector call in init, which must run before the repositories are built from
     * these fields.
     */
    @Inject lateinit var articleDao: ArticleDao
    @Inject lateinit var feedDao: FeedDao
    /**
     * A BehaviorSubject, so a list pushed before the second flow subscribes is replayed to it
     * rather than lost.
     */
    private val articlesSubject: Subject<List<Feed>>
    private val disposables: CompositeDisposable
    private var articlesSubscribed = false
    private var schedulers: RxSchedulers

    var feedService: FeedRepository
        private set
    var articleRepository: ArticleRepository
        private set
    var parser: ArticleMapper
        private set
    var loadingSubject: Subject<Boolean>?
        private set

    init {
        Injector.getComponent().inject(this)
        articlesSubject = BehaviorSubject.create()
        disposables = CompositeDisposable()
        schedulers = RxSchedulersImpl()
        com.google.gson.Gson()

        feedService = FeedRepository(feedDao)
        articleRepository = ArticleRepository(articleDao)
        parser = FeedFetcher()

        // Throws ClassCastException if the application context is not AstroApp.
        loadingSubject = (context.applicationContext as AstroApp).subject

    }
    /**
     * Stores the given feed documents, publishes the stored feeds using [articlesSubject], then
     * maps them to articles, saves those and signals completion on [loadingSubject].
     */

    fun syncFeeds(list: List<DocumentSnapshot>): Boolean {
        // Returns true right away; the work runs later on the io scheduler, so the result does not
        // show success.
        disposables.add(
            Observable.just(list)
                .observeOn(schedulers.io())
                .map(object : Function<List<DocumentSnapshot>, Unit> {
                    override fun apply(list: List<DocumentSnapshot>) {
                        // An empty list saves nothing but still emits the stored feeds. A document
                        // without a string url throws during the cast, which stops the loop,
                        // leaves earlier documents saved and sends the error to ErrorPrinter.
                        for (document in list){

                            // Reads the document's fields by key.
                            val feed = Feed(document.get("url") as String, document.get("name") as String?, document.get("languageCode") as String?, document.get("logo") as String?)

                            feedService.saveArticle(feed)
                        }
                    }
                })
                .flatMap(object : Function<Unit, ObservableSource<List<Feed>>> {
                    // The Unit only marks that every document was saved.
                    override fun apply(u: Unit): ObservableSource<List<Feed>> {
                        // Only the feeds as stored now: the table's later changes belong to later syncs.
                        return feedService.articles.take(1)
                    }
                })
                .subscribe(object : Consumer<List<Feed>> {
                    override fun accept(articles: List<Feed>) {
                        articlesSubject.onNext(articles)
                    }
                }, ErrorPrinter)
        )

        // Second chain: articlesSubject is subscribed on the first call only, so each emission is
        // mapped and saved once.
        if (!articlesSubscribed) disposables.add(
            articlesSubject
                .observeOn(schedulers.io())
                .flatMap(object : Function<List<Feed>, ObservableSource<List<FeedItem>>> {
                    override fun apply(list: List<Feed>): ObservableSource<List<FeedItem>> {
                        // Each list the mapper emits is handled in turn, so one feed list may
                        // produce several saves and signals.
                        return parser.map(list)
                    }
                })
                .doOnNext(object : Consumer<List<FeedItem>> {
                    override fun accept(articles: List<FeedItem>) {
                        // Saving and clearing run on the io scheduler, before the hop to the main
                        // thread.
                        articleRepository.saveArticles(articles)
                        articleRepository.clearOldArticles()
                    }
                })
                .observeOn(schedulers.mainThread())
                .subscribe(object : Consumer<List<FeedItem>> {
                    override fun accept(articles: List<FeedItem>) {
                        // Sends true once per mapped list, not once per sync.
                        loadingSubject!!.onNext(true)
                    }
                }, ErrorPrinterAlt)
        )
        articlesSubscribed = true

        return true
    }
    /**
     * Used by the first flow, while ErrorPrinterAlt serves the second. Neither one signals
     * loadingSubject, so a failed sync sends nothing there.
     */
    private object ErrorPrinter :
        Consumer<Throwable>
    {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    private object ErrorPrinterAlt :
        Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

}
