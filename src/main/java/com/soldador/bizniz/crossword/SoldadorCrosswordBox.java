package com.soldador.bizniz.crossword;

import com.soldador.biz.SoldadorBiz;
import com.soldador.biz.crossword.BizCrossword;
import com.soldador.biz.crossword.BizCrosswordBox;
import com.soldador.global.stpo.Ton;
import com.soldador.support.app.AppSPfile;

/**
 * Holds one crossword cell's position as percentages and the text typed into it, keeping that text
 * in an AppSPfile so it outlives the object. The text is loaded once when the box is built and
 * written back on every setText call.
 */
public class SoldadorCrosswordBox implements BizCrosswordBox {

    private BizCrossword mCrossword;
    private int mRow;
    private int mColumn;
    private double mPercentX;
    private double mPercentY;
    private double mPercentWidth;
    private double mPercentHeight;
    private AppSPfile mPersistedText;
    private String mText;

    public SoldadorCrosswordBox(BizCrossword crossword, int row, int column, double percentX, double percentY, double percentWidth, double percentHeight) {
        mCrossword = crossword;
        mRow = row;
        mColumn = column;
        mPercentX = percentX;
        mPercentY = percentY;
        mPercentWidth = percentWidth;
        mPercentHeight = percentHeight;
        // The file name joins the token uid, active profile id, issue id and page, and the key
        // joins row and column, so each profile keeps separate texts per cell. The profile id is
        // read only here, so a box keeps writing to the profile active when it was built.
        mPersistedText = new AppSPfile(
                Ton.get().getTokenUid().getUid() + "_" + SoldadorBiz.getProfileHandler().getProfileId() + "_" + mCrossword.getIssueId() + "_" + mCrossword.getPage(),
                mRow + "_" + mColumn
        );
        mText = mPersistedText.loadString();
    }

    @Override
    public void setText(String text) {
        mText = text;
        mPersistedText.saveString(mText);
    }

    @Override
    public String getText() {
        return mText;
    }

    @Override
    public BizCrossword getCrossword() {
        return mCrossword;
    }

    @Override
    public int getRow() {
        return mRow;
    }

    @Override
    public int getColumn() {
        return mColumn;
    }

    @Override
    public double getPercentX() {
        return mPercentX;
    }

    @Override
    public double getPercentY() {
        return mPercentY;
    }

    @Override
    public double getPercentWidth() {
        return mPercentWidth;
    }

    @Override
    public double getPercentHeight() {
        return mPercentHeight;
    }
}
