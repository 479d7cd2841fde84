/*
 * Gson target for the reader payload: three separate lists whose entries meet only through page
 * numbers and ids, such as Article.articleId and IssueArticle.textArticle.id. A list absent from
 * the JSON stays null.
 */
package com.soldador.pod.api.gson.issues;

import java.util.List;

/**
 * What the reader needs of an issue: its page images, the article list of the table of contents
 * and the text articles.
 */
public class GSONissueForReader {

    public List<Page> pages;
    public List<Article> articles;
    public List<IssueArticle> issueArticles;

    /**
     * One page (1-based) with the URLs of its image and thumbnail.
     */
    public static class Page {
        public int page;
        public String imageUrl;
        public String thumbnailUrl;
    }

    /**
     * An entry of the table of contents.
     */
    public static class Article {
        public String title;
        public int startPage;
        public int articleId;
    }

    /**
     * A text article spanning pages startPage..endPage.
     */
    public static class IssueArticle {
        public String name;
        public int startPage;
        public int endPage;
        public int issueId;
        public TextArticle textArticle;
    }

    /**
     * Only the id is kept; Gson skips the object's other keys.
     */
    public static class TextArticle {
        public int id;
    }
}
