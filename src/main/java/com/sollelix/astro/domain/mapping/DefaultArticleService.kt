/*
 * Fetches each feed's URL with Jsoup, pulls out the document's "item" elements and turns them into
 * FeedItems. map builds one Observable per feed (just, then fetch, then parse) and zips them, so
 * the result emits one combined list after every pipeline has emitted. A failed fetch is logged
 * and carried forward as a null document. That feed then adds no items, and the zip still
 * completes.
 */
package com.sollelix.astro.domain.mapping

import com.sollelix.astro.feed.Feed
import com.sollelix.astro.feed.FeedItem
import com.sollelix.astro.utils.logCrash
import io.reactivex.Observable
import io.reactivex.functions.Function
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.select.Elements

class DefaultArticleService : ArticleMapper {


    /**
     * Pairs a step's result with its feed, so later steps and FeedItem parsing still know which
     * feed an element came from.
     */
    private data class FeedUrlObjectPair<T>(val feed: Feed, val item: T)

    private object FeedFetchStep : Function<Feed, FeedUrlObjectPair<Document?>> {
        override fun apply(feed: Feed): FeedUrlObjectPair<Document?> {
            val url: String = feed.feedUrl
            return try {
                // A blocking network call made inside the map step, on whichever thread subscribes
                // to the pipeline.
                val doc = Jsoup.connect(url).get()
                FeedUrlObjectPair(feed, doc)
            } catch (e: Exception) {
                logCrash("$TAG: error $e")
                FeedUrlObjectPair(feed, null)
            }

        }
    }

    private object FeedParseStep : Function<FeedUrlObjectPair<Document?>, FeedUrlObjectPair<Elements?>> {
        override fun apply(pair: FeedUrlObjectPair<Document?>): FeedUrlObjectPair<Elements?> {
            val itemObj = pair.item

            var items: Elements? = null
            if (itemObj != null) {
                itemObj.select("channel>title").text()
                // Only elements tagged "item" become FeedItems; a document without them yields an
                // empty Elements, not null.
                items = itemObj.getElementsByTag("item")
            }
            return FeedUrlObjectPair(pair.feed, items)
        }
    }

    /**
     * zip passes the per-feed results as an untyped array in the same order as the feed list, so
     * each entry is cast back to a pair.
     */
    private object FeedCollectStep : Function<Array<Any>, List<FeedItem>> {
        override fun apply(results: Array<Any>): List<FeedItem> {
            val out = mutableListOf<FeedItem>()

            for (item in results) {
                val fup = item as FeedUrlObjectPair<*>
                // a feed that could not be fetched has no elements and is skipped
                val elements = fup.item as Elements?

                elements?.forEach {
                    // Output order is feed order first, then element order within each feed.
                    val feedItem = FeedItem.factory.parse(fup.feed, it)
                    out.add(feedItem)
                }

            }

            return out
        }
    }

    private fun buildPipeline(feed: Feed) =
        Observable.just(feed)
            .map(FeedFetchStep)
            .map(FeedParseStep)

    /**
     * An empty feed list gives an empty list at once, as there are no pipelines to combine.
     */
    override fun map(list: List<Feed>): Observable<List<FeedItem>> {
        if (list.isEmpty()) return Observable.just(emptyList())
        val pipelines = arrayListOf<Observable<FeedUrlObjectPair<Elements?>>>()

        list.forEach {
            pipelines += buildPipeline(it)
        }


        // Each pipeline starts from just(feed), so it emits exactly once, and zip emits a single
        // list.
        return Observable.zip(pipelines, FeedCollectStep)
    }


    companion object {
        val TAG: String = "b"
    }
}
