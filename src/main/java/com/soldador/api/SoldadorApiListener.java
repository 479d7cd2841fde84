package com.soldador.api;

import com.soldador.api.model.base.BaseResponse;

/**
 * Listener to be called when an api request is complete.
 */
public interface SoldadorApiListener {
    
    /**
     * Called for successful and failed responses alike; implementations should check the response
     * code or exception.
     */
    public void onRequestComplete(BaseResponse pResponse);
    
}
