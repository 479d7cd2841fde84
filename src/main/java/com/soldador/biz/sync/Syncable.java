/*
 * Declares one sync step that reports success as a boolean and may throw.
 */
package com.soldador.biz.sync;

public interface Syncable {

    boolean executeSync() throws Exception;

}
