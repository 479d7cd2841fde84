/*
 * Crawlable base carrying one result value that a callback can set and a caller read afterward.
 */
package com.soldador.support.app.iteration;

public abstract class CrawlableWithResult<T, R> implements Crawlable<T> {
    
    private R mResult;

    public R getResult() {
        return mResult;
    }

    public void setResult(final R pResult) {
        mResult = pResult;
    }

}
