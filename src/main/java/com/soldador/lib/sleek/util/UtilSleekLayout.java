/*
 * Centres an item on one axis: item width 40 in an area at x 10 with width 100 gives 10 + 60 / 2 =
 * 40; an item wider than the area starts before it.
 */
package com.soldador.lib.sleek.util;

/**
 * Alignment helpers: where an item of a given size starts when centred in an area.
 */
public class UtilSleekLayout {

    public static float getAlignCenterHoriz(float itemWidth, float areaX, float areaWidth) {
        return areaX + (areaWidth - itemWidth) / 2f;
    }

    public static float getAlignCenterVert(float itemHeight, float areaY, float areaHeight) {
        return areaY + (areaHeight - itemHeight) / 2f;
    }
}
