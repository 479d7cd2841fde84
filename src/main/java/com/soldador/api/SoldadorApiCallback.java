/*
 * Adapts a Retrofit callback to two outcomes: only a response whose code is StApi.CODE_SUCCESS
 * reaches onCallSuccess, while a bad code, a null body or a RetrofitError ends in onCallFailed.
 */
package com.soldador.api;

import com.soldador.api.model.base.BaseResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Callback for async api calls.
 */
public abstract class SoldadorApiCallback<T extends BaseResponse> implements Callback<T> {
    
    private final Class<T> mResponseClass;
    
    public SoldadorApiCallback(Class<T> pResponseClass) {
        mResponseClass = pResponseClass;
    }
    
    /**
     * The global listener sees every non-null delivered response, failed ones too, before the
     * subclass does.
     */
    @Override
    public void success(T  pResponse, Response pResp) {
        StApi.callListener(pResponse);
        
        // Check if successful
        if(StApi.callSuccessful(pResponse)) {
            onCallSuccess(pResponse);
        } else {
            onCallFailed();
        }
    }
    
    /**
     * Transport errors skip the global listener and give the subclass no error details.
     */
    @Override
    public void failure(RetrofitError pEx) {
        onCallFailed();
    }
    
    // <editor-fold defaultstate="collapsed" desc="Interface implementation">
    public abstract void onCallFailed();
    public abstract void onCallSuccess(T pResponse);
    // </editor-fold>
    
}
