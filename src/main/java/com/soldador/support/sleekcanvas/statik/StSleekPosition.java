/*
 * Lays out lists of Sleeks as grids. resizeCells picks a margin and one cell size that fills the
 * width with at least minColumns columns. setGridPosition places equal-size cells in rows with
 * evenly spread horizontal margins. crookedGridLayout stacks cells of differing heights, each
 * under the cell above it in its column.
 */
package com.soldador.support.sleekcanvas.statik;

import com.soldador.lib.sleek.Sleek;

import java.util.ArrayList;

@SuppressWarnings({"WeakerAccess", "unused"})
public class StSleekPosition {
  public static int resizeCells(final ArrayList<Sleek> cells, int totalLength,
                                int maxLength, int cellLength,
                                int margin, int wideMargin, final float heightPerWidth){
    // Uses a minimum of two columns.
    return resizeCells(cells, totalLength, maxLength, cellLength, 2, margin, wideMargin, heightPerWidth);
  }

  public static int resizeCells(final ArrayList<Sleek> cells, int totalLength,
                                 int maxLength, int cellLength, int minColumns,
                                 int margin, final int wideMargin, final float heightPerWidth){

    if(minColumns <= 0){
      minColumns = 1;
    }
    int maxTotal =  cellLength*minColumns + (minColumns + 1) * margin;

    //**decide margin
    if(maxLength >= totalLength)
      maxLength = totalLength;

    // Example: cellLength 200, minColumns 2 and margin 10 give maxTotal 430. With maxLength capped
    // at 1000, wideMargin (say 20) is used and cellLength stays 200; otherwise cellLength shrinks
    // so that minColumns cells fit inside maxLength.
    if(maxLength > maxTotal){
      margin = wideMargin;
    }else {
      cellLength = (maxLength - margin*minColumns) / minColumns;
    }

    //column count that fits, but never less than minColumns
    int count = (int)((float)(totalLength - margin)/(cellLength + margin));
    float columns = (count >= minColumns) ? count : minColumns;
    int cellWidth = (int)((totalLength - (int)(margin*(1f + columns)))/columns);

    for(final Sleek sleek : cells) {
      sleek.setSleekBounds(0, 0, cellWidth, (int)(cellWidth*heightPerWidth));
    }

    // Returns the margin actually used, either margin or wideMargin.
    return margin;
  }

  public static void setGridPosition(final ArrayList<Sleek> sleeks,
                                     float xPos, float yPos,
                                     int totalWidth,
                                     boolean autoRowMargin,
                                     int minMargin, int rowMargin) {

    // Passing -1 for both sizes makes the cell size come from the first Sleek.
    setGridPosition(sleeks, xPos, yPos, totalWidth, autoRowMargin, minMargin, rowMargin, -1, -1);
  }

  public static void setGridPosition(final ArrayList<Sleek> sleeks,
                                     float xPos, float yPos,                  //position
                                     int totalWidth,                     //container width
                                     boolean autoRowMargin,          //whether row margin equals the computed column margin
                                     int minMargin, int rowMargin,   //minimal margin between columns, margin between rows
                                     int cellWidth, int cellHeight) { //custom size if supplied else use first cells dimension

    if(sleeks.size() == 0)
      return;
    if(cellWidth < 1)
      cellWidth = sleeks.get(0).getSleekW();
    if(cellHeight < 1)
      cellHeight = sleeks.get(0).getSleekH();


    int counter = minMargin;
    int colNum = 0;
    // Counts the columns that fit with minMargin before each cell and after the last. With width
    // 1000, cell 200 and margin 10, the counter goes 220, 430, 640, 850, then 1060, giving 4
    // columns.
    while (true) {
      if(colNum >= sleeks.size()) {
        //all cells fit in one row, column count is recalculated below
        colNum = 0;
        break;
      }
      counter += cellWidth + minMargin;
      if(counter > totalWidth){
        break;
      }
      colNum++;
    }

    if(colNum == 0) {
      colNum = (int) ((float) totalWidth / (cellWidth + minMargin));
    }

    // The leftover width is split into colNum+1 equal gaps: (1000-4*200)/5 = 40.
    int actualMarginX = (int) (( totalWidth -  cellWidth*colNum) / ( colNum + 1f));
    int actualMarginY = (autoRowMargin)? actualMarginX : rowMargin;

    //set bounds
    int row = 0; int col = 0;
    for (int i = 0; i < sleeks.size(); i++) {
      Sleek sleek = sleeks.get(i);
      float x = xPos + actualMarginX + (cellWidth + actualMarginX) * col;
      float y = yPos + actualMarginY + (cellHeight + actualMarginY) * row;

      sleek.setSleekBounds(x, y, cellWidth, cellHeight);

      if(++col >= colNum) {
        row++;
        col = 0;
      }
    }
  }

  public static void crookedGridLayout(final ArrayList<Sleek> sleeks,
                                       float xPos, float yPos,
                                       int totalWidth, int minMargin){
    if(sleeks.size() == 0)
      return;

    //get column count
    int colCount = (int)((float)(totalWidth - minMargin)/(sleeks.get(0).getSleekW() + minMargin));
    int margin;
    float xRowStart = xPos;
    float yRowStart = yPos;
    float x = xRowStart; float y = yRowStart;

    //margin assumes all cells have the width of the first cell
    margin = (int)((totalWidth - sleeks.get(0).getSleekW()*colCount)/(colCount + 1f));
    // Example: width 1000, a first cell of 200 and minMargin 10 give 4 columns and a margin of
    // (1000-800)/5 = 40, so rows start at xPos+40.
    x += margin; y += margin;
    xRowStart += margin;

    for (int i = 0, n = sleeks.size(); i < n; i++) {
      if(i >= colCount){
        // From the second row on, each cell sits one margin below the cell colCount positions
        // earlier, which is the one above it in the same column.
        y = sleeks.get((i - colCount)).getSleekY()
          + sleeks.get((i - colCount)).getSleekH() + margin;
      }

      //set position
      Sleek sleek = sleeks.get(i);
      sleek.setSleekBounds(x, y, sleek.getSleekW(), sleek.getSleekH());

      x += sleek.getSleekW() + margin;
      //back to row start if overflow
      if (x > xPos + totalWidth - margin - sleek.getSleekW()){
        x = xRowStart;
      }
    }
  }
}
