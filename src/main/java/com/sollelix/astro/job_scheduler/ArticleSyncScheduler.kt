package com.sollelix.astro.job_scheduler

import android.content.Context
import com.google.firebase.firestore.h_2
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
import l.b.i_2
import l.b.t.c
import l.b.t.d

/**
 * Saves feed documents locally and refreshes the articles built from them.
 *
 */

class ArticleSyncScheduler(context: Context) {
    @Inject lateinit var articleDao: ArticleDao
    @Inject lateinit var feedDao: FeedDao
    private val articlesSubject: l.b.y.c<List<Feed>>
    private val disposables: l.b.r.b
    private var schedulers: RxSchedulers

    var feedService: FeedRepository
        private set
    var articleRepository: ArticleRepository
        private set
    var parser: ArticleMapper
        private set
    var loadingSubject: l.b.y.c<Boolean>?
        private set

    init {
        Injector.getComponent().inject(this)
        articlesSubject = l.b.y.a.z()
        disposables = l.b.r.b()
        schedulers = RxSchedulersImpl()
        j.c.f.e()

        feedService = FeedRepository(feedDao)
        articleRepository = ArticleRepository(articleDao)
        parser = FeedFetcher()

        loadingSubject = (context.applicationContext as AstroApp).subject

    }
    /**
     * Stores the given feed documents, publishes the stored feeds using [articlesSubject], then
     * maps them to articles, saves those and signals completion on [loadingSubject].
     */

    fun syncFeeds(list: List<h_2>): Boolean {
        // First chain: on the io scheduler, saves every document, reads back the stored feeds and
        // pushes them into articlesSubject.
        disposables.b(
            l.b.f.o(list)
                .q(schedulers.io())
                .p(object : d<List<h_2>, Unit> {
                    override fun a(list: List<h_2>) {
                        for (document in list){

                            // Reads the document's map entries by position (0, 1, 3, 2 map to the
                            // Feed arguments), so this relies on the map's iteration order; a
                            // document with fewer than four entries makes elementAt throw.
                            val feed = Feed(document.d()!!.entries.elementAt(0).value as String,document.d()!!.entries.elementAt(1).value as String?,document.d()!!.entries.elementAt(3).value as String?,document.d()!!.entries.elementAt(2).value as String?)

                            feedService.saveArticle(feed)
                        }
                    }
                })
                .i(object : d<Unit, i_2<List<Feed>>> {
                    override fun a(u: Unit): i_2<List<Feed>> {
                        return feedService.articles
                    }
                })
                .s(object : c<List<Feed>> {
                    override fun a(articles: List<Feed>) {
                        articlesSubject.onNext(articles)
                    }
                }, ErrorPrinter)
        )

        // Second chain: a new subscription to articlesSubject is added on every call, so each
        // later emission is mapped and saved once per earlier call.
        disposables.b(
            articlesSubject
                .q(schedulers.io())
                .i(object : d<List<Feed>, i_2<List<FeedItem>>> {
                    override fun a(list: List<Feed>): i_2<List<FeedItem>> {
                        return parser.map(list)
                    }
                })
                .g(object : c<List<FeedItem>> {
                    // New articles are saved before old ones are cleared.
                    override fun a(articles: List<FeedItem>) {
                        articleRepository.saveArticles(articles)
                        articleRepository.clearOldArticles()
                    }
                })
                .q(schedulers.mainThread())
                .s(object : c<List<FeedItem>> {
                    override fun a(articles: List<FeedItem>) {
                        // Throws if the application's subject is null.
                        loadingSubject!!.onNext(true)
                    }
                }, ErrorPrinterAlt)
        )

        // Returns true as soon as both chains are subscribed, before any saving is finished.
        return true
    }
    private object ErrorPrinter :
        c<Throwable>
    {
        override fun a(t: Throwable) {
            t.printStackTrace()
        }
    }

    private object ErrorPrinterAlt :
        c<Throwable> {
        override fun a(t: Throwable) {
            t.printStackTrace()
        }
    }

}
