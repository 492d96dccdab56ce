/*
 * Passes article reads and writes straight to ArticleDao and computes the cutoff used to prune old
 * articles.
 */
package com.sollelix.astro.data.persistence.articles;

import com.sollelix.astro.feed.FeedItem;
import com.sollelix.astro.utils.AppPreferences;

import java.util.List;

import org.joda.time.DateTime;

public final class ArticleRepository {

    private final ArticleDao dao;

    public ArticleRepository(ArticleDao dao) {
        this.dao = dao;
    }

    public io.reactivex.Observable<List<FeedItem>> getArticles() {
        return dao.getAllArticles();
    }

    public void saveArticles(List<FeedItem> articles) {
        dao.insertArticles(articles);
    }

    public void clearOldArticles() {
        // The cutoff is now minus the configured number of days, in epoch milliseconds; with 7
        // days, articles stamped more than 7 days ago are removed, so stored pubDate values must
        // use the same scale.
        dao.deleteArticlesOlderThan(DateTime.now()
                .minusDays((int) AppPreferences.settings.getArticlesLifeLengthDays())
                .getMillis());
    }

}
