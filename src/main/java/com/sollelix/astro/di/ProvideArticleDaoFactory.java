/*
 * Static helper that obtains the article DAO from the module.
 */
package com.sollelix.astro.di;

import com.sollelix.astro.data.persistence.articles.ArticleDao;
import com.sollelix.astro.data.persistence.articles.AstroDb;

public final class ProvideArticleDaoFactory {

    public static ArticleDao provideArticleDao(AppModule instance, AstroDb database) {
        ArticleDao dao = instance.provideArticleDao(database);
        // Throws NullPointerException if the module returned null, so callers never receive a null
        // DAO.
        dagger.internal.Preconditions.checkNotNullFromProvides(dao);
        return (ArticleDao) dao;
    }

}
