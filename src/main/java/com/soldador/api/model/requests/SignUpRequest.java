/*
 * Sign-up request body on top of BaseRequest, with write-only e-mail, password and name fields;
 * any field that is not set stays null.
 */
package com.soldador.api.model.requests;

import com.soldador.api.model.base.BaseRequest;

/**
 * Sign-up body: e-mail, password and name.
 */
public class SignUpRequest extends BaseRequest {

    private String email;
    private String password;
    private String name;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setName(String name) {
        this.name = name;
    }

}
