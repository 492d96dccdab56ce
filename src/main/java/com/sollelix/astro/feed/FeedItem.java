/*
 * Holds one parsed feed article and builds it from a Jsoup element through the static factory.
 * parse reads each tag's text, takes the image URL from ImageUrlExtractor and the publication time
 * from DateTimeUtils.parseTimeMillis, then passes the seven values to the constructor, which only
 * stores them.
 */
package com.sollelix.astro.feed;

import com.sollelix.astro.utils.DateTimeUtils;
import com.sollelix.astro.utils.ImageUrlExtractor;

import org.jsoup.nodes.Element;

public final class FeedItem {

    /**
     * When built by parse, summary and description hold the same text; pubDate is the long that
     * parseTimeMillis returns.
     */
    private String description, articleLink, author, summary, imageUrl, title;
    private long pubDate;


    public FeedItem(
            String articleLink,
            String title,
            String description,
            String summary,
            String imageUrl,
            String author,
            long pubDate
    ) {
        this.articleLink = articleLink;
        this.title = title;
        this.description = description;
        this.summary = summary;
        this.imageUrl = imageUrl;
        this.author = author;
        this.pubDate = pubDate;
    }

    // region Getters

    public final String getTitle() {
        return this.title;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getArticleLink() {
        return this.articleLink;
    }

    public final String getAuthor() {
        return this.author;
    }

    public final String getSummary() {
        return this.summary;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final long getPubDate() {
        return this.pubDate;
    }

    // endregion

    public static final Companion factory = new Companion();

    /**
     * Its constructor is private, so the factory field holds the only instance and is the way
     * callers reach parse.
     */
    public static final class Companion {

        /**
         * Returns the text() result as is. There is no trimming or null handling here, so callers get
         * exactly what it yields for an absent tag.
         */
        private final String findText(Element element, String selector) {
            return element.select(selector).text();
        }

        private Companion() {
        }

        /**
         * Selects matching tags anywhere under element; if several match, Jsoup joins their texts
         * with spaces.
         */
        public final FeedItem parse(Feed feed, Element element) {
            // The argument order must match the constructor: link, title, description, summary,
            // image URL, author, pubDate. summary is also read from the description tag, so it
            // duplicates description.
            return new FeedItem(
                findText(element, "link"),
                findText(element, "title"),
                findText(element, "description"),
                findText(element, "description"),
                ImageUrlExtractor.INSTANCE.extractImageUrl(element),
                findText(element, "author"),
                DateTimeUtils.INSTANCE.parseTimeMillis(findText(element, "pubDate"))
            );
        }

    }

}
