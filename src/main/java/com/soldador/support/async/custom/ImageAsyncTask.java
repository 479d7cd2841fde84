/*
 * Loads an image from a URL as a BitmapDrawable on a background task, sized to a requested width
 * and height. The constructors wrap fetchImage in an ObjectAsyncTask and deliver the drawable,
 * together with its URL, to a PostExecutionInterface. fetchImage picks a size rule from the two
 * requested dimensions and reads the real size through StBitmap. makeReturnBitmapDrawable then
 * decodes the cached file with a sample size and can scale it to the exact size.
 */
package com.soldador.support.async.custom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.soldador.support.async.ObjectAsyncReturn;
import com.soldador.support.async.ObjectAsyncStack;
import com.soldador.support.async.ObjectAsyncTask;
import com.soldador.support.bitmap.StBitmap;
import com.soldador.support.http.FailSafeHttp;
import com.soldador.support.log.StLog;
import com.soldador.support.sdcard.FileCache;

public class ImageAsyncTask {

	//CLASS VAR
	public final static int IMG_KEEP_ASPECT_RATIO = -5;
	/**
	 * With neither dimension equal to IMG_KEEP_ASPECT_RATIO, a non-positive value such as this one
	 * selects the real-size branch of fetchImage.
	 */
	public final static int IMG_REAL_SIZE = -1;
	
	
	//CONSTRUCTORS
	public ImageAsyncTask(final PostExecutionInterface thePostExecInterface
			, final String theUrlToImage
			, final int theWantedImageWidth
			, final int theWantedImageHeight
			, final boolean theWantedImageFilter) {
		// Defaults to exact-size scaling on the thumbs stack.
		this(thePostExecInterface
				, theUrlToImage
				, theWantedImageWidth
				, theWantedImageHeight
				, theWantedImageFilter
				, true
				, ObjectAsyncStack.STACK_THUMBS);
	}

	public ImageAsyncTask(final PostExecutionInterface thePostExecInterface
			, final String theUrlToImage
			, final int theWantedImageWidth
			, final int theWantedImageHeight
			, final boolean theWantedImageFilter
			, final boolean forceExactSize
			, final ObjectAsyncStack objAsyncStack) {
		
		ObjectAsyncTask.ObjectAsyncTaskInterface MyTaskInterface = new ObjectAsyncTask.ObjectAsyncTaskInterface() {

			@Override
			public void onPostExecute(final ObjectAsyncReturn OBJ_ASYNC_RETURN) {
				// Reads element 0 of the result array, where doInBackground places the fetched
				// drawable; a null fetch arrives as null.
				thePostExecInterface.onPostExecute((BitmapDrawable)OBJ_ASYNC_RETURN.getObjectArray()[0], theUrlToImage);
			}

			@Override
			public ObjectAsyncReturn doInBackground() {
                return new ObjectAsyncReturn(new Object[] {ImageAsyncTask.fetchImage(theUrlToImage, theWantedImageWidth, theWantedImageHeight, theWantedImageFilter, forceExactSize)});
			}
		};

		// The ObjectAsyncTask queues itself on construction, so building this object schedules the
		// load.
		this.objAsyncTask = new ObjectAsyncTask(MyTaskInterface, null, objAsyncStack);
	}
	
	private ObjectAsyncTask objAsyncTask;
	public ObjectAsyncTask getObjAsyncTask() {
		return this.objAsyncTask;
	}
	
	
	//FETCH IMAGE TO INTERNAL FILECACHE OR GET FROM FILECACHE
	//theWantedImageWidth == IMG_KEEP_ASPECT_RATIO		==> width is calculated from theWantedImageHeight keeping the aspect ratio
	//theWantedImageHeight == IMG_KEEP_ASPECT_RATIO		==> height is calculated from theWantedImageWidth keeping the aspect ratio
	//theWantedImageWidth > 0 && theWantedImageHeight > 0		==> returns image sampled for theWantedImageWidth and theWantedImageHeight, scaled to that exact size if forceExactSize
	//otherwise		==> returns the real size of the image
	public static BitmapDrawable fetchImage(final String theUrlToImage
	        , final int theWantedImageWidth
	        , final int theWantedImageHeight
	        , final boolean theWantedImageFilter
	        , final boolean forceExactSize) {
	    
		// Width is checked first, so if both dimensions are IMG_KEEP_ASPECT_RATIO, this branch
		// runs with a negative height.
		if (theWantedImageWidth == ImageAsyncTask.IMG_KEEP_ASPECT_RATIO) {
			//CALCULATE aspect ratio from theWantedImageHeight
			int[] realImgHW = StBitmap.getImageSize(theUrlToImage, true);
			if (realImgHW == null) {
				return null;
			}
			// Index 0 is the width and index 1 the height, as the calls below show. For example, a
			// real size of 800x600 gives a ratio of 0.75, so a wanted height of 150 yields a width
			// of 150 / 0.75 = 200.
			double aspectRatio = (double)realImgHW[1] / (double)realImgHW[0];
			return ImageAsyncTask.makeReturnBitmapDrawable(theUrlToImage
					, (int)((double)theWantedImageHeight / aspectRatio)
					, theWantedImageHeight
					, realImgHW[0]
					, realImgHW[1]
					, forceExactSize
					, theWantedImageFilter);
		}
		else if (theWantedImageHeight == ImageAsyncTask.IMG_KEEP_ASPECT_RATIO) {
			//CALCULATE aspect ratio from theWantedImageWidth
			int[] realImgHW = StBitmap.getImageSize(theUrlToImage, true);
			if (realImgHW == null) {
				return null;
			}
			// Here the ratio is width over height; for example, a real size of 1000x500 gives 2.0,
			// so a wanted width of 300 yields a height of 150.
			double aspectRatio = (double)realImgHW[0] / (double)realImgHW[1];
			return ImageAsyncTask.makeReturnBitmapDrawable(theUrlToImage
					, theWantedImageWidth
					, (int)((double)theWantedImageWidth / aspectRatio)
					, realImgHW[0]
					, realImgHW[1]
					, forceExactSize
					, theWantedImageFilter);
		}
		else if (theWantedImageWidth > 0 && theWantedImageHeight > 0) {
			int[] realImgHW = StBitmap.getImageSize(theUrlToImage, true);
			if (realImgHW == null) {
				return null;
			}
			return ImageAsyncTask.makeReturnBitmapDrawable(theUrlToImage
					, theWantedImageWidth
					, theWantedImageHeight
					, realImgHW[0]
					, realImgHW[1]
					, forceExactSize
					, theWantedImageFilter);
		}
		else {
			
			// Real-size branch: a cache hit returns without calling FailSafeHttp.
			BitmapDrawable returnBM = FileCache.bitmapDrawableFromCache(theUrlToImage);

			if (returnBM != null) {
				return returnBM;
			}
			else {
				try {
					// After the download attempt, the cache is read again with the same URL; any
					// exception is logged and leaves returnBM null.
					FailSafeHttp.cacheFScloudFront(theUrlToImage, theUrlToImage);
					returnBM = FileCache.bitmapDrawableFromCache(theUrlToImage);
				}
				catch (Exception E) {
					StLog.logException(E);
					StLog.log(ImageAsyncTask.class, "Exception", E.getMessage());
				}
				return returnBM;
			}
		}
	}

	//INNER METHOD
	private static BitmapDrawable makeReturnBitmapDrawable(final String theUrlToImage
			, final int theWantedImageWidth
			, final int theWantedImageHeight
			, final int realImgWidth
			, final int realImgHeight
			, final boolean forceExactSize
			, final boolean theWantedImageFilter) {
		
		final BitmapFactory.Options BM_OPTIONS = new BitmapFactory.Options();
		
		//CALCULATE APPROPRIATE inSampleSize
		BM_OPTIONS.inSampleSize = StBitmap.calculateInSampleSize(false
				, false
				, realImgWidth
				, realImgHeight
				, theWantedImageWidth
				, theWantedImageHeight);
		Bitmap returnBM = BitmapFactory.decodeStream(FileCache.getInputStream(theUrlToImage), null, BM_OPTIONS);
		if (returnBM == null) {
			return null;
		}

		// Without forceExactSize, the result keeps the sampled size, which can differ from the
		// wanted size.
		if (forceExactSize) {
			// SCALE TO EXACT SIZE IF IT DIFFERS
		    if (returnBM.getWidth() != theWantedImageWidth || returnBM.getHeight() != theWantedImageHeight) {
		        final Bitmap SCALED_BM = Bitmap.createScaledBitmap(returnBM, theWantedImageWidth, theWantedImageHeight, theWantedImageFilter);
		        // The sampled bitmap is recycled once the differently sized scaled copy exists,
		        // since only the copy is returned.
		        returnBM.recycle();
		        return new BitmapDrawable(SCALED_BM);
		    }
		    else {
		        return new BitmapDrawable(returnBM);
		    }
        }
		else {
	        return new BitmapDrawable(returnBM);
	    }
	}
	
	//POSTEXECUTIONINTERFACE INTERFACE
	public interface PostExecutionInterface {
		/**
		 * Receives the drawable, which may be null, along with the URL it came from, so a shared
		 * handler can match results to requests.
		 */
		void onPostExecute(final BitmapDrawable IMG_BITMAPDRAWABLE, final String URL_TO_IMG);
	}
	
}
