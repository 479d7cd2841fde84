/*
 * Estimates memory in bytes: the size of a 16-bit bitmap and the room left for the Java heap to
 * grow.
 */
package com.soldador.support.util;

/**
 * Heap memory helpers.
 */
public class StMemory {

    /**
     * Bytes of an RGB_565 bitmap: 2 per pixel.
     */
    public static long getBytesForBitmap565(int width, int height) {
        // Widened to long before multiplying so large sizes cannot overflow int; 1000 x 1000 gives
        // 2,000,000.
        return (long) width * height * 2;
    }

    /**
     * Bytes the heap can still grow by: the VM limit minus what is in use.
     */
    public static long getAvailableMemory() {
        final Runtime lRuntime = Runtime.getRuntime();
        return lRuntime.maxMemory() - (lRuntime.totalMemory() - lRuntime.freeMemory());
    }
}
