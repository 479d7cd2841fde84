/*
 * Request body adding an int publisherId to the BaseRequest fields; it stays 0 until
 * setPublisherId is called.
 */
package com.soldador.api.model.requests;

import com.soldador.api.model.base.BaseRequest;

/**
 * Request body that carries a single publisher (magazine) id on top of the shared request fields.
 */
public class PublisherIdRequest extends BaseRequest {

    private int publisherId;

    public void setPublisherId(int publisherId) {
        this.publisherId = publisherId;
    }

}
