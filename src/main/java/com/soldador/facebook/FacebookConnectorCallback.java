/*
 * Receives login outcomes: a token with an email-permission flag, a cancel, or an error.
 */
package com.soldador.facebook;

public interface FacebookConnectorCallback {
    void onSuccess(String accessToken, boolean emailAvailable);
    void onCancel();
    void onError(Exception exception);
}
