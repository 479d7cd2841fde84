/*
 * Callback versions of a few endpoints. Each method fills the shared auth and device fields
 * itself, through fillBaseRequest for request objects or fillQueryParams for query maps. It then
 * hands the request and a SoldadorApiCallback to the Retrofit interface. Unlike the blocking
 * StApi.doCall path, nothing is caught here, so results and transport errors arrive only through
 * the callback.
 */
package com.soldador.api;

import com.soldador.api.model.requests.LoginRequest;
import com.soldador.api.model.requests.SignUpRequest;
import com.soldador.api.model.responses.IssueYearsResponse;
import com.soldador.api.model.responses.LoginResponse;
import com.soldador.api.model.responses.SubscriptionBannerResponse;
import com.soldador.api.retrofit.RestClient;
import com.soldador.global.stpo.Ton;

import java.util.HashMap;
import java.util.Map;

/**
 * Api for all async (callback) requests to backend.
 */
public class SoldadorAsyncApi {
    
    // <editor-fold defaultstate="collapsed" desc="Old API calls">
    public static void login(String pUsername, String pPassword, SoldadorApiCallback<LoginResponse> pCallback) {
        LoginRequest request = new LoginRequest();
        request.setUsername(pUsername);
        request.setPassword(pPassword);
        // Filling happens here because nothing else on this path adds the common fields to the
        // request.
        StApi.fillBaseRequest(request);
        RestClient.getOldApi().login(request, pCallback);
    }

    public static void facebookLogin(String pAccessToken, SoldadorApiCallback<LoginResponse> pCallback) {
        LoginRequest request = new LoginRequest();
        request.setAccessToken(pAccessToken);
        StApi.fillBaseRequest(request);
        RestClient.getOldApi().facebookLogin(request, pCallback);
    }

    public static void signUp(String pEmail, String pPassword, String pName, SoldadorApiCallback<LoginResponse> pCallback) {
        SignUpRequest request = new SignUpRequest();
        request.setEmail(pEmail);
        request.setPassword(pPassword);
        request.setName(pName);
        StApi.fillBaseRequest(request);
        RestClient.getOldApi().signUp(request, pCallback);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Magazine">
    public static void getIssueYears(int pMagazineId, SoldadorApiCallback<IssueYearsResponse> pCallback) {
        Map<String, String> request = new HashMap<>();
        // The int id is sent as text, e.g. 42 becomes the string "42" under magazine_id.
        request.put("magazine_id", String.valueOf(pMagazineId));
        StApi.fillQueryParams(request);
        RestClient.getApi().getIssueYears(request, pCallback);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Subscriptions">
    public static void getSubscriptionBanner(SoldadorApiCallback<SubscriptionBannerResponse> pCallback) {
        // Needs a stored token whose uid parses as an int: a missing token throws a
        // NullPointerException and a non-numeric uid a NumberFormatException, both before any
        // request is made or the callback runs.
        int userId = Integer.parseInt(Ton.get().getTokenUid().getUid());
        Map<String, String> request = new HashMap<>();
        StApi.fillQueryParams(request);
        RestClient.getApi().getUserSubscriptionBanner(userId, request, pCallback);
    }
    // </editor-fold>
    
}
