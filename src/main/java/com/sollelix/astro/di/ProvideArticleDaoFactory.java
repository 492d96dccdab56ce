package com.sollelix.astro.di;

import com.sollelix.astro.data.persistence.articles.ArticleDao;
import com.sollelix.astro.data.persistence.articles.AstroDb;

/**
 * Gets the article DAO from the database passed in.
 */
public final class ProvideArticleDaoFactory implements m.a.a<ArticleDao> {

    public static ArticleDao provideArticleDao(AppModule instance, AstroDb database) {
        ArticleDao dao = instance.provideArticleDao(database);
        // The null check makes a module that returns null fail immediately.
        k.a.b.c(dao);
        return (ArticleDao) dao;
    }

}
