/*
 * Declares crossword storage that can sync, handled per issue: download, delete, existence check,
 * preloading of pages and fetching one page's crossword.
 */
package com.soldador.biz.crossword;

import com.soldador.biz.sync.Syncable;

public interface BizCrosswordHandler extends Syncable {
    void saveBoxTexts();
    boolean downloadCrosswords(int issueId);
    void deleteCrosswords(int issueId);
    boolean hasCrosswords(int issueId);
    void preloadCrosswords(int issueId, int pageCount);
    BizCrossword getCrossword(int issueId, int page);
}
