/*
 * Receives share-dialog outcomes; no result or exception details are passed on.
 */
package com.soldador.facebook;

public interface FacebookDialogCallback {
    void onSuccess();
    void onCancel();
    void onError();
}
