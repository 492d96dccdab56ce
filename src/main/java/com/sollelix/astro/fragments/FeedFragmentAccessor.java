package com.sollelix.astro.fragments;

import com.sollelix.astro.data.persistence.articles.ArticleDao;

// Sets the injected field from outside the fragment.
public final class FeedFragmentAccessor {

    /**
     * Replaces the DAO that injection set.
     */
    public static void setArticleDao(FeedFragment accessee, ArticleDao value) {
        accessee.articlesDao = value;
    }
}
