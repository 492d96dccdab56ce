package com.sollelix.astro.domain.mapping

import com.sollelix.astro.feed.Feed
import com.sollelix.astro.feed.FeedItem
import com.sollelix.astro.utils.logCrash
import l.b.f
import l.b.t.d
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.select.Elements

/**
 * Fetches each feed with Jsoup, picks out its item elements and merges every feed's items into one
 * list.
 */
class DefaultArticleService : ArticleMapper {


    private data class FeedUrlObjectPair<T>(val feed: Feed, val item: T)

    /**
     * A failed fetch is logged and passed on with a null document rather than an error, so one bad
     * feed does not fail the whole result.
     */
    private object FeedFetchStep : d<Feed, FeedUrlObjectPair<Document?>> {
        override fun a(feed: Feed): FeedUrlObjectPair<Document?> {
            val url: String = feed.feedUrl
            return try {
                val doc = Jsoup.a(url).get()
                FeedUrlObjectPair(feed, doc)
            } catch (e: Exception) {
                logCrash("$TAG: error $e")
                FeedUrlObjectPair(feed, null)
            }

        }
    }

    private object FeedParseStep : d<FeedUrlObjectPair<Document?>, FeedUrlObjectPair<Elements?>> {
        /**
         * A null document yields null elements, which the collect step skips.
         */
        override fun a(pair: FeedUrlObjectPair<Document?>): FeedUrlObjectPair<Elements?> {
            val itemObj = pair.item

            var items: Elements? = null
            if (itemObj != null) {
                itemObj.Q0("channel>title").G()
                items = itemObj.y0("item")
            }
            return FeedUrlObjectPair(pair.feed, items)
        }
    }

    private object FeedCollectStep : d<Array<Any>, List<FeedItem>> {
        /**
         * Each result is a pair from one pipeline, in the order the feeds were given; items keep
         * that feed order.
         */
        override fun a(results: Array<Any>): List<FeedItem> {
            val out = mutableListOf<FeedItem>()

            for (item in results) {
                val fup = item as FeedUrlObjectPair<*>
                // a feed that could not be fetched has no elements and is skipped
                val elements = fup.item as Elements?

                elements?.forEach {
                    val feedItem = FeedItem.factory.create(fup.feed, it)
                    out.add(feedItem)
                }

            }

            return out
        }
    }

    private fun buildPipeline(feed: Feed) =
        f.o(feed)
            .p(FeedFetchStep)
            .p(FeedParseStep)

    /**
     * An empty feed list gives no pipelines to combine.
     */
    override fun map(list: List<Feed>): f<List<FeedItem>> {
        val pipelines = arrayListOf<f<FeedUrlObjectPair<Elements?>>>()

        list.forEach {
            pipelines += buildPipeline(it)
        }


        // Combines all pipelines and hands their results together to the collect step.
        return f.x(pipelines, FeedCollectStep)
    }


    companion object {
        val TAG: String = "b"
    }
}
