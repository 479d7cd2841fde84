/*
 * Login request body on top of BaseRequest, with setters only; the caller fills either username
 * and password or the access token, and any field left unset stays null.
 */
package com.soldador.api.model.requests;

import com.soldador.api.model.base.BaseRequest;

/**
 * Login body: username and password, or a Facebook access token.
 */
public class LoginRequest extends BaseRequest {

    private String username;
    private String password;
    private String accessToken;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

}
