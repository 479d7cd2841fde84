/*
 * Immutable record of an article's page range, title and ids.
 */
package com.soldador.reader.draw.menu.textmode

data class TextArticle(
        val startPage: Int,
        val endPage: Int,
        val title: String,
        val articleId: Int,
        val issueId: Int
)
