/*
 * Request body adding an int id to the BaseRequest fields; the id stays 0 until setId is called.
 */
package com.soldador.api.model.requests;

import com.soldador.api.model.base.BaseRequest;

/**
 * Request body that carries a single id on top of the shared request fields.
 */
public class IdRequest extends BaseRequest {

    private int id;

    public void setId(int id) {
        this.id = id;
    }

}
