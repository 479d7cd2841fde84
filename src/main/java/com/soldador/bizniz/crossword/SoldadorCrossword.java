package com.soldador.bizniz.crossword;

import com.soldador.biz.crossword.BizCrossword;
import com.soldador.biz.crossword.BizCrosswordBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one crossword page from its JSON: the constructor walks the rows array and each row's
 * boxes array, making one box per entry with its row index, column index and four percent values.
 * Issue id and page are set before any box is made, because each box reads them back from this
 * crossword to name its saved text.
 */
public class SoldadorCrossword implements BizCrossword {

    private int mCrosswordId;
    private int mIssueId;
    private int mPage;
    private List<BizCrosswordBox> mBoxes;

    @Override
    public int getIssueId() {
        return mIssueId;
    }

    @Override
    public int getPage() {
        return mPage;
    }

    public int getCrosswordId() {
        return mCrosswordId;
    }

    public JSONObject getBoxTextsJSON() {
        return null;
    }

    public SoldadorCrossword(int issueId, int page, JSONObject crosswordJSON) throws JSONException {
        mIssueId = issueId;
        mPage = page;
        mCrosswordId = crosswordJSON.getInt("id");
        // Boxes are appended row by row, giving row-major order; 300 only pre-sizes the list and
        // sets no limit.
        mBoxes = new ArrayList<>(300);
        JSONObject row;
        JSONObject column;
        JSONArray rows = crosswordJSON.getJSONArray("rows");
        JSONArray columns;
        for(int r = 0; r < rows.length(); r++) {
            row = rows.getJSONObject(r);
            columns = row.getJSONArray("boxes");
            for(int c = 0; c < columns.length(); c++) {
                column = columns.getJSONObject(c);
                mBoxes.add(new SoldadorCrosswordBox(
                        SoldadorCrossword.this,
                        r,
                        c,
                        column.getDouble("x"),
                        column.getDouble("y"),
                        column.getDouble("width"),
                        column.getDouble("height")
                ));
            }
        }
    }

    @Override
    public List<BizCrosswordBox> getBoxes() {
        return mBoxes;
    }
}
