/*
 * Finds an image URL for a feed item by trying jsoup CSS selectors in turn, from an enclosure's
 * url attribute through media tags to img tags inside description or encoded content. It returns
 * the first non-empty result.
 */
package com.sollelix.astro.utils;

import org.jsoup.nodes.Element;

public final class ImageUrlExtractor {
    public static final ImageUrlExtractor INSTANCE = new ImageUrlExtractor();

    private ImageUrlExtractor() {
    }

    public final String extractImageUrl(Element item) {
        String url = item
                .select("enclosure")
                .attr("url");
        // Elements.attr returns the attribute from the first matched element that has it, or an
        // empty string when none does, so an empty string means the next selector is tried.
        if (url.isEmpty())
            url = item
                    .select("media|group>media|content")
                    .attr("url");
        // In jsoup, the ns|tag form matches elements whose tag name is media:content.
        if (url.isEmpty())
            url = item
                    .select("media|content")
                    .attr("url");
        if (url.isEmpty())
            url = item
                    .select("media|thumbnail")
                    .attr("url");
        if (url.isEmpty())
            url = item
                    .select("description>p>img")
                    .attr("src");
        if (url.isEmpty())
            url = item
                    .select("content|encoded>img")
                    .attr("src");
        if (url.isEmpty())
            url = item
                    .select("content|encoded>table>tr>td>img")
                    .attr("src");
        // An empty string when no selector matched.
        return url;
    }
}
