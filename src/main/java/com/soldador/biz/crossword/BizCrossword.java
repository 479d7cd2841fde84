/*
 * Declares one crossword page: its issue, its page number and its boxes.
 */
package com.soldador.biz.crossword;

import java.util.List;

public interface BizCrossword {
    int getIssueId();
    int getPage();
    List<BizCrosswordBox> getBoxes();
}
