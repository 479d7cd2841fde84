package com.soldador.api.retrofit;

import com.soldador.support.http.SoldadorHttp;

import retrofit.RequestInterceptor;

/**
 * Adds the shared headers from SoldadorHttp to every request made through RestClient's adapter.
 */
public class SoldadorRequestInterceptor implements RequestInterceptor {

    @Override
    public void intercept(RequestFacade request) {
        SoldadorHttp.setCommonHeaders(request);
    }

}
