/*
 * Provides crossword navigation helpers: Direction turns and reverses a heading, and getNextBox
 * uses a heading to find a source box's neighbour. It compares the percent coordinates of every
 * box in the source box's crossword. Boxes are matched by geometry alone, so row and column
 * indices play no part, and null means no box lies close enough.
 */
package com.soldador.biz.crossword;

public class UtilBizCrossword {

    public enum Direction {
        NORTH,
        EAST,
        SOUTH,
        WEST;

        /**
         * Swaps NORTH with SOUTH and EAST with WEST; no current constant reaches the final return.
         */
        public Direction getOpposite() {
            switch (this) {
                case NORTH:
                    return SOUTH;
                case SOUTH:
                    return NORTH;
                case WEST:
                    return EAST;
                case EAST:
                    return WEST;
            }
            return this;
        }

        /**
         * Turns a quarter step: clockwise runs NORTH, EAST, SOUTH, WEST and back to NORTH,
         * counter-clockwise runs that cycle backwards, so four calls return the start.
         */
        public Direction getNextDirection(boolean clockWise) {
            if (clockWise) {
                switch (this) {
                    case NORTH:
                        return EAST;
                    case SOUTH:
                        return WEST;
                    case WEST:
                        return NORTH;
                    case EAST:
                        return SOUTH;
                }
            } else {
                switch (this) {
                    case NORTH:
                        return WEST;
                    case SOUTH:
                        return EAST;
                    case WEST:
                        return SOUTH;
                    case EAST:
                        return NORTH;
                }
            }
            return this;
        }

        public boolean isVertical() {
            switch (this) {
                case NORTH:
                case SOUTH:
                    return true;
            }
            return false;
        }
    }

    /**
     * Returns the first matching box in list order, not the nearest, within about one step of the
     * source box's own size. For example, with a source 10 wide and 5 high, EAST accepts a box
     * whose Y differs by at most about 1 and whose X is larger by more than 0 and less than about
     * 12, so a box at X plus 10 matches and one at X plus 20 does not.
     */
    public static BizCrosswordBox getNextBox(BizCrosswordBox sourceBox, Direction direction) {
        double sourceBoxX = sourceBox.getPercentX();
        double sourceBoxY = sourceBox.getPercentY();
        double sensitivityWidth = sourceBox.getPercentWidth() * 1.2f;
        double sensitivityHeight = sourceBox.getPercentHeight() * 1.2f;
        double xTolerance = sourceBox.getPercentWidth() * 0.2f;
        double yTolerance = sourceBox.getPercentHeight() * 0.2f;
        double dx;
        double dy;
        switch (direction) {
            case NORTH:
                for(BizCrosswordBox t : sourceBox.getCrossword().getBoxes()) {
                    if(!t.equals(sourceBox) && Math.abs(t.getPercentX() - sourceBoxX) <= xTolerance) {
                        // The offset must be strictly positive, so NORTH accepts only boxes with a
                        // smaller Y than the source and SOUTH only larger ones.
                        dy = sourceBoxY - t.getPercentY();
                        if(dy > 0d && dy < sensitivityHeight) {
                            return t;
                        }
                    }
                }
                break;
            case SOUTH:
                for(BizCrosswordBox t : sourceBox.getCrossword().getBoxes()) {
                    if(!t.equals(sourceBox) && Math.abs(t.getPercentX() - sourceBoxX) <= xTolerance) {
                        dy = t.getPercentY() - sourceBoxY;
                        if(dy > 0d && dy < sensitivityHeight) {
                            return t;
                        }
                    }
                }
                break;
            case WEST:
                for(BizCrosswordBox t : sourceBox.getCrossword().getBoxes()) {
                    if(!t.equals(sourceBox) && Math.abs(t.getPercentY() - sourceBoxY) <= yTolerance) {
                        dx = sourceBoxX - t.getPercentX();
                        if (dx > 0d && dx < sensitivityWidth) {
                            return t;
                        }
                    }
                }
                break;
            case EAST:
                for(BizCrosswordBox t : sourceBox.getCrossword().getBoxes()) {
                    if(!t.equals(sourceBox) && Math.abs(t.getPercentY() - sourceBoxY) <= yTolerance) {
                        dx = t.getPercentX() - sourceBoxX;
                        if (dx > 0d && dx < sensitivityWidth) {
                            return t;
                        }
                    }
                }
                break;
        }
        return null;
    }

}
