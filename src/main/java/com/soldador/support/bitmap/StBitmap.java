/*
 * Static helpers that read image sizes, load image bytes, and blur, crop and scale Android
 * bitmaps. Size probes decode only the image bounds, either from a byte array or from a cached
 * copy of a URL, which getImageSize can first fetch through downloadImage. getScaledBitmap is the
 * scaling entry point: it maps each ScaleType to one private helper, and getScaledCrop reuses
 * getScaledCenter after scaling the image to cover the target. The class keeps no state, and each
 * helper either returns a new bitmap or hands back its input unchanged.
 */
package com.soldador.support.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.compat.Compat;
import com.soldador.support.http.FailSafeHttp;
import com.soldador.support.log.StLog;
import com.soldador.support.pod.file.FileAction;
import com.soldador.support.pod.file.FilePath;
import com.soldador.support.sdcard.FileCache;

import java.io.InputStream;

public class StBitmap {

    /**
     * Reads width and height from the image header without allocating pixels. Returns null for
     * null or empty input, or when either decoded dimension is not positive.
     */
    public static Point getBitmapSize(byte[] fullImageBytes) {
        if(fullImageBytes == null || fullImageBytes.length == 0) {
            if(StLog.LOG_ENABLED) {
                StLog.log(StBitmap.class, "DECODE", "failed to load bytes", "fullImageBytes", fullImageBytes);
            }
            return null;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(fullImageBytes, 0, fullImageBytes.length, options);

        if(StLog.LOG_ENABLED) {
            StLog.log(StBitmap.class, "DECODE", "inJustDecodeBounds", "bytes", fullImageBytes.length, "width", options.outWidth, "height", options.outHeight);
        }

        if(options.outWidth <= 0 || options.outHeight <= 0) {
            if(StLog.LOG_ENABLED) {
                StLog.log(StBitmap.class, "DECODE", "failed to load inJustDecodeBounds", "width", options.outWidth, "height", options.outHeight);
            }
            return null;
        }

        return new Point(options.outWidth, options.outHeight);
    }

    /**
     * Loads the file's raw contents through the pod that owns the path, or returns null when no
     * path is given. The pod's data is cast to byte[], so the load action must yield a byte array.
     */
    public static byte[] getBitmapBytes(FilePath imagePath) {
        if(imagePath == null) {
            if(StLog.LOG_ENABLED) {
                StLog.log(StBitmap.class, "DECODE | File.name", "NULL");
            }
            return null;
        }

        if(StLog.LOG_ENABLED) {
            StLog.log(StBitmap.class, "DECODE | File.name", imagePath.getFile().getName());
        }

        FileAction fileAction = FileAction.load(imagePath);
        return (byte[]) imagePath.getFilePod().pod(fileAction).getData();
    }

    /**
     * Scaling modes understood by getScaledBitmap. FIT_START, FIT_END and FIT_CENTER scale the
     * same way there, because this class applies no alignment.
     */
    public enum ScaleType {
        CENTER,
        CENTER_CROP,
        CENTER_INSIDE,
        FIT_CENTER,
        FIT_END,
        FIT_START,
        FIT_X,
        FIT_Y,
        FIT_XY
    }

    /**
     * Returns a blurred copy with the same size and config, leaving the input untouched. Returns
     * null below API 17, where the intrinsic blur is unavailable, and for a null or recycled
     * input.
     */
    public static Bitmap getBlurredBitmap(Bitmap bitmap) {
        if(!Compat.isApiLevelAtLeast17() || bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        final RenderScript renderScript = RenderScript.create(AppActivity.get());
        final Allocation tmpIn = Allocation.createFromBitmap(renderScript, bitmap);
        final ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, tmpIn.getElement());
        // 25 is the largest radius ScriptIntrinsicBlur accepts, so this is the strongest
        // single-pass blur.
        theIntrinsic.setRadius(25f);
        theIntrinsic.setInput(tmpIn);
        final Bitmap outBitmap =  Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        final Allocation tmpOut = Allocation.createFromBitmap(renderScript, outBitmap);
        theIntrinsic.forEach(tmpOut);
        // The result must be copied into outBitmap before the RenderScript context is destroyed,
        // because the allocations belong to that context.
        tmpOut.copyTo(outBitmap);
        renderScript.destroy();
        return outBitmap;
    }

    public static Bitmap getCroppedSquareBitmap(Bitmap imageBitmap) {
        if(imageBitmap == null || imageBitmap.isRecycled()) {
            return null;
        }

        final Bitmap croppedSquareBitmap;
        // Portrait images keep their full width and lose equal bands at the top and bottom; all
        // other images keep their full height. E.g. 300x500 gives an offset of (500-300)/2 = 100
        // and a 300x300 region starting at y = 100. A square input takes the else branch with
        // offset 0.
        if(imageBitmap.getWidth() < imageBitmap.getHeight()) {
            croppedSquareBitmap = Bitmap.createBitmap(
                    imageBitmap,
                    0,
                    (int) ((imageBitmap.getHeight() - imageBitmap.getWidth()) / 2.0f),
                    imageBitmap.getWidth(),
                    imageBitmap.getWidth()
            );
        } else {
            croppedSquareBitmap = Bitmap.createBitmap(
                    imageBitmap,
                    (int) ((imageBitmap.getWidth() - imageBitmap.getHeight()) / 2.0f),
                    0,
                    imageBitmap.getHeight(),
                    imageBitmap.getHeight()
            );
        }

        return croppedSquareBitmap;
    }

    /**
     * Returns 1 when the source already fits both limits; otherwise returns a rounded ratio of
     * source size to requested size, not a power of two. canSubSample always selects the width
     * ratio. Otherwise the width ratio is used only when height is not prioritized and the height
     * ratio is at least as large; in every other case the height ratio is used. E.g. 4000x3000 to
     * 1000x1000 gives sampleWidth 4 and sampleHeight 3; with both flags false, 3 >= 4 fails, so 3
     * is returned.
     */
    public static int calculateInSampleSize(boolean canSubSample, boolean prioritizeHeight, int width, int height, int reqWidth, int reqHeight) {

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            int sampleHeight = Math.round((float) height / (float) reqHeight);
            int sampleWidth = Math.round((float) width / (float) reqWidth);

            if (canSubSample || (!prioritizeHeight && sampleHeight >= sampleWidth)) {
                inSampleSize = sampleWidth;
            } else {
                inSampleSize = sampleHeight;
            }
        }
        return inSampleSize;

    }

    /**
     * Returns {width, height} of the image cached for the URL. Returns null when the URL is null,
     * when the file is missing and downloading is off, or when the download fails. The bounds are
     * returned as decoded, without the positivity check that getBitmapSize applies.
     */
    public static int[] getImageSize(String urlToImage, boolean downloadIfNotExists) {
        if(urlToImage == null) {
            return null;
        }
        if(!FileCache.doesFileExist(urlToImage)) {
            StLog.log(StBitmap.class, "FileCache.doesFileExist(urlToImage)", false);
            if(!downloadIfNotExists) {
                return null;
            } else {
                boolean downloadSuccessful = downloadImage(urlToImage);
                if(!downloadSuccessful) {
                    return null;
                }
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream inputStream = FileCache.getInputStream(urlToImage);
        BitmapFactory.decodeStream(inputStream, null, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    public static boolean downloadImage(String urlToImage) {
        return FailSafeHttp.cacheFScloudFront(urlToImage, urlToImage);
    }

    /**
     * Cuts a region given in canvas units from a bitmap of any resolution, then rescales it to the
     * region's canvas size. Each crop value is mapped proportionally onto the source. E.g. a
     * 2000x1000 source, a 1000x500 canvas and crop (100, 50, 400x200) give the pixel region (200,
     * 100, 800x400), which is then scaled to 400x200. The float-to-int casts truncate.
     */
    public static Bitmap createBitmapRegion(
            Bitmap srcBitmap,
            int canvasWidth,
            int canvasHeight,
            int cropLeft,
            int cropTop,
            int cropWidth,
            int cropHeight) {

        if(srcBitmap == null) {
            return null;
        }

        int pxCropSectionWidth =
                (int) (srcBitmap.getWidth() * (cropWidth / (float) canvasWidth));
        int pxCropSectionHeight =
                (int) (srcBitmap.getHeight() * (cropHeight / (float) canvasHeight));
        int pxCropLeft =
                (int) (srcBitmap.getWidth() * (cropLeft / (float) canvasWidth));
        int pxCropTop =
                (int) (srcBitmap.getHeight() * (cropTop / (float) canvasHeight));

        if(srcBitmap.isRecycled()) {
            return null;
        }

        Bitmap bitmapRegionRescaled = null;
        Bitmap bitmapRegion =
                Bitmap.createBitmap(
                        srcBitmap,
                        pxCropLeft,
                        pxCropTop,
                        pxCropSectionWidth,
                        pxCropSectionHeight);
        if(bitmapRegion != null) {
            bitmapRegionRescaled =
                    Bitmap.createScaledBitmap(
                            bitmapRegion,
                            cropWidth,
                            cropHeight,
                            true);
        }

        return bitmapRegionRescaled;
    }

    /**
     * src must be non-null, because its size is read first. An exact size match returns src
     * itself, so callers cannot assume they get a new bitmap. FIT_X and FIT_Y scale one axis to
     * the target and keep the aspect ratio. The FIT_CENTER group and CENTER_INSIDE fit the image
     * inside the target, and CENTER_INSIDE only shrinks. FIT_XY stretches, CENTER_CROP covers the
     * target and then crops, and CENTER crops without scaling.
     */
    public static Bitmap getScaledBitmap(final Bitmap src, final ScaleType scaleType, final int targetWidth, final int targetHeight, boolean filter) {

        if(src.getHeight() == targetHeight &&
                src.getWidth() == targetWidth) {
            return src;
        }

        switch (scaleType) {

            case FIT_X:
                return getScaledInsideWidth(src, targetWidth, filter, true);

            case FIT_Y:
                return getScaledInsideHeight(src, targetHeight, filter, true);

            case FIT_CENTER:
            case FIT_START:
            case FIT_END:
                return getScaledInside(src, targetWidth, targetHeight, filter, true);

            case CENTER_INSIDE:
                return getScaledInside(src, targetWidth, targetHeight, filter, false);

            case FIT_XY:
                return Bitmap.createScaledBitmap(src, targetWidth, targetHeight, filter);

            case CENTER_CROP:
                return getScaledCrop(src, targetWidth, targetHeight, filter, false);

            case CENTER:
                return getScaledCenter(src, targetWidth, targetHeight);

            default:
                return src;

        }
    }

    /**
     * Takes a centred window of the target size without scaling. On any axis where the source is
     * smaller than the target, the source keeps its full extent. E.g. 200x100 to 100x100 gives x =
     * 50, y = 0 and a 100x100 region.
     */
    private static Bitmap getScaledCenter(final Bitmap src, int targetWidth, int targetHeight) {

        int x = src.getWidth();
        int y = src.getHeight();

        int modifiedX = Math.max(0, (int) ((x / 2.0) - (targetWidth / 2.0)));
        int modifiedY = Math.max(0, (int) ((y / 2.0) - (targetHeight / 2.0)));
        // Clamp the region so it does not extend past the source bounds
        int modifiedWidth = (modifiedX + targetWidth > x ? x - modifiedX : targetWidth);
        int modifiedHeight = (modifiedY + targetHeight > y ? y - modifiedY : targetHeight);

        return Bitmap.createBitmap(src,
                modifiedX,
                modifiedY,
                modifiedWidth,
                modifiedHeight);
    }

    /**
     * Scales by the larger of the two ratios so the image covers the target, then centre-crops the
     * overflow. E.g. 400x200 to 100x100 gives ratios 0.25 and 0.5; both become 0.5, giving
     * 200x100, and getScaledCenter then keeps x from 50 to 150. Unless forced, an image that
     * already fits the target on both axes is returned as is.
     */
    private static Bitmap getScaledCrop(final Bitmap bitmap, final int destWidth, final int destHeight, final boolean filter, final boolean forced) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if(!forced && width <= destWidth && height <= destHeight) {
            return bitmap;
        }

        float ratioWidth = destWidth / (float) width;
        float ratioHeight = destHeight / (float) height;

        if(ratioWidth > ratioHeight) {
            ratioHeight = ratioWidth;
        } else {
            ratioWidth = ratioHeight;
        }

        // Compound assignment casts the float product back to int, truncating the fraction.
        width *= ratioWidth;
        height *= ratioHeight;

        return getScaledCenter(Bitmap.createScaledBitmap(bitmap, width, height, filter), destWidth, destHeight);
    }

    /**
     * Scales by the smaller ratio so the whole image fits inside the target. E.g. 400x200 to
     * 100x100 gives ratios 0.25 and 0.5; both become 0.25, giving 100x50. With forced false, an
     * image already inside the target is returned unchanged and is never enlarged; with forced
     * true it may be enlarged.
     */
    private static Bitmap getScaledInside(final Bitmap bitmap, final int destWidth, final int destHeight, final boolean filter, final boolean forced) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if(!forced && width <= destWidth && height <= destHeight) {
            return bitmap;
        }

        float ratioWidth = destWidth / (float) width;
        float ratioHeight = destHeight / (float) height;

        if(ratioWidth < ratioHeight) {
            ratioHeight = ratioWidth;
        } else {
            ratioWidth = ratioHeight;
        }

        width *= ratioWidth;
        height *= ratioHeight;

        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    /**
     * Scales uniformly so the width reaches destWidth, up to truncation, and the height follows.
     * Unless forced, images no wider than destWidth are returned as is. E.g. 800x600 to width 400
     * gives a ratio of 0.5 and a 400x300 result.
     */
    private static Bitmap getScaledInsideWidth(final Bitmap bitmap, final int destWidth, final boolean filter, final boolean forced) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if(!forced && width <= destWidth) {
            return bitmap;
        }

        float ratio = destWidth / (float) width;

        width *= ratio;
        height *= ratio;

        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    /**
     * Height counterpart of getScaledInsideWidth: the ratio destHeight/height is applied to both
     * axes, so 800x600 to height 300 gives 400x300.
     */
    private static Bitmap getScaledInsideHeight(final Bitmap bitmap, final int destHeight, final boolean filter, final boolean forced) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if(!forced && height <= destHeight) {
            return bitmap;
        }

        float ratio = destHeight / (float) height;

        width *= ratio;
        height *= ratio;

        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }
}
