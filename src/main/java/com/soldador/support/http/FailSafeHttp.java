/*
 * Downloads a remote image through the shared cached OkHttp client, using the common headers and
 * any server override. It then writes the image into the file cache through the scrambled-storage
 * helper. Every failure path logs and returns false, and a response that was received always has
 * its body closed in the finally block.
 */
package com.soldador.support.http;

import com.soldador.support.log.StLog;
import com.soldador.support.pod.http.StHttpPod;
import com.soldador.support.sdcard.FileCache;
import com.soldador.support.sdcard.SdStorageScramble;
import com.squareup.okhttp.Response;

/**
 * Image downloads into the FileCache that never throw: any failure gives false.
 */
public class FailSafeHttp {

    /**
     * Downloads pUrl (a CDN image, host mapped by SoldadorHttp.serverUrl) and stores it in the
     * FileCache file of pCacheKey, in the cache's scrambled form.
     *
     * @return true when the file was written whole.
     */
    public static boolean cacheFScloudFront(final String pUrl, final String pCacheKey) {
        Response response = null;
        try {
            response = StHttpPod.callGET(SoldadorHttp.buildOkHttpClientWithCache(),
                    SoldadorHttp.getCommonHeaders(), SoldadorHttp.serverUrl(pUrl), null);
            // A non-2xx answer is logged with its status code, and nothing is written to the
            // cache.
            if (!response.isSuccessful()) {
                StLog.log(FailSafeHttp.class, "url", pUrl, "HTTP-code", response.code());
                return false;
            }
            // The save reads the body stream directly. The response must therefore stay open until
            // that call returns, and the finally block closes it afterwards.
            final SoldadorHTTPBinaryReturn binaryReturn = new SoldadorHTTPBinaryReturn(
                    response.body().byteStream(), response.body().contentLength());
            // The length check is only possible when the server announced a length.
            return SdStorageScramble.saveEncodedFileFromBinaryReturn(FileCache.getFileFromUrl(pCacheKey),
                    binaryReturn, binaryReturn.contentLength >= 0);
        } catch (Exception e) {
            // Catches every exception, runtime ones included, so the method never throws and only
            // ever reports failure as false.
            StLog.logException(e);
            return false;
        } finally {
            if (response != null) {
                try {
                    response.body().close();
                } catch (Exception e) {
                    StLog.logException(e);
                }
            }
        }
    }
}
