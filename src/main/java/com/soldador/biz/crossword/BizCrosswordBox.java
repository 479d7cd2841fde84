/*
 * Declares one crossword cell: its editable text, owning crossword, grid position and bounds given
 * as percentages.
 */
package com.soldador.biz.crossword;

public interface BizCrosswordBox {
    void setText(String text);
    String getText();
    BizCrossword getCrossword();
    int getRow();
    int getColumn();
    double getPercentX();
    double getPercentY();
    double getPercentWidth();
    double getPercentHeight();
}
