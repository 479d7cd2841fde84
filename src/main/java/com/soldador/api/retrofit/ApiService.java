/*
 * Declares the current REST endpoints for users, magazines, issues, categories, read records,
 * clips, clip boards, referrals and notifications as a Retrofit interface, which
 * RestClient.updateEndpoint turns into a working implementation bound to the configured base URL.
 * Methods that return a response type run synchronously on the caller's thread, while the two that
 * take a Callback return void at once and deliver their result through it. Each {id} placeholder
 * is filled from the int argument, and each non-null entry in an options map becomes a query
 * parameter. Request and response bodies pass through the typed Gson converter that RestClient
 * installs on the adapter.
 */
package com.soldador.api.retrofit;

import com.google.gson.JsonElement;
import com.soldador.api.model.global.EmptyResponse;
import com.soldador.api.model.responses.CategoriesResponse;
import com.soldador.api.model.responses.ClipBoardResponse;
import com.soldador.api.model.responses.ClipBoardsResponse;
import com.soldador.api.model.responses.ClipResponse;
import com.soldador.api.model.responses.ClipsResponse;
import com.soldador.api.model.responses.IssueYearsResponse;
import com.soldador.api.model.responses.MagazineResponse;
import com.soldador.api.model.responses.MagazinesResponse;
import com.soldador.api.model.responses.NotificationResponse;
import com.soldador.api.model.responses.ReadInfoResponse;
import com.soldador.api.model.responses.ReadInfosResponse;
import com.soldador.api.model.responses.ReferralResponse;
import com.soldador.api.model.responses.SubscriptionBannerResponse;
import com.soldador.api.model.responses.UserResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public interface ApiService {

    // User =========================================================================

    @GET("/users/{id}")
    UserResponse getUser(@Path("id") int id, @QueryMap Map<String, String> options);

    /**
     * The JsonElement body is written as it stands, so its keys must already match the server's
     * underscore naming; the converter's naming policy only renames reflected Java fields.
     */
    @PUT("/users/{id}")
    UserResponse modifyUser(@Path("id") int id, @Body JsonElement jsonBody);

    // Magazines ======================================================================

    @GET("/magazines")
    MagazinesResponse getMagazines(@QueryMap Map<String, String> options);

    @GET("/magazines/{id}")
    MagazineResponse getMagazine(@Path("id") int id, @QueryMap Map<String, String> options);

    /**
     * Asynchronous: the call returns immediately and the IssueYearsResponse, or the error, arrives
     * through the callback.
     */
    @GET("/issues/years")
    void getIssueYears(@QueryMap Map<String, String> options, Callback<IssueYearsResponse> callback);

    // Categories =====================================================================

    @GET("/categories")
    CategoriesResponse getCategories(@QueryMap Map<String, String> options);

    // ReadInfos ======================================================================

    @GET("/read_infos")
    ReadInfosResponse getReadInfos(@QueryMap Map<String, String> options);

    /**
     * There is no path id here, so all input for this call travels in the JSON body.
     */
    @POST("/read_infos/read")
    ReadInfoResponse sendReadInfo(@Body JsonElement jsonBody);

    @POST("/read_infos/{id}/hide")
    ReadInfoResponse hideReadInfo(@Path("id") int id, @Body JsonElement jsonBody);

    // Clips ===========================================================================

    @GET("/clips")
    ClipsResponse getClips(@QueryMap Map<String, String> options);

    /**
     * Shares its path with updateClip and deleteClip; only the HTTP verb selects the operation.
     */
    @GET("/clips/{id}")
    ClipResponse getClip(@Path("id") int id, @QueryMap Map<String, String> options);

    @POST("/clips")
    ClipResponse createClip(@Body JsonElement jsonBody);

    @PUT("/clips/{id}")
    ClipResponse updateClip(@Path("id") int id, @Body JsonElement jsonBody);

    /**
     * A Retrofit DELETE carries no body, so any extra parameters must go through the options map
     * as query parameters.
     */
    @DELETE("/clips/{id}")
    EmptyResponse deleteClip(@Path("id") int id, @QueryMap Map<String, String> options);

    /**
     * EmptyResponse fits calls where only success matters; a network failure or error status is
     * thrown from the synchronous call as a RetrofitError.
     */
    @POST("/clips/{id}/share")
    EmptyResponse shareClip(@Path("id") int id, @Body JsonElement jsonBody);

    // ClipBoards ======================================================================

    @GET("/clip_boards")
    ClipBoardsResponse getClipBoards(@QueryMap Map<String, String> options);

    @GET("/clip_boards/{id}")
    ClipBoardResponse getClipBoard(@Path("id") int id, @QueryMap Map<String, String> options);

    /**
     * Creation posts to the collection path without an id, while update and delete below address
     * /clip_boards/{id}.
     */
    @POST("/clip_boards")
    ClipBoardResponse createClipBoard(@Body JsonElement jsonBody);

    @PUT("/clip_boards/{id}")
    ClipBoardResponse updateClipBoard(@Path("id") int id, @Body JsonElement jsonBody);

    @DELETE("/clip_boards/{id}")
    EmptyResponse deleteClipBoard(@Path("id") int id, @QueryMap Map<String, String> options);

    // Misc ===========================================================================

    @GET("/users/{id}/subscription_banner")
    void getUserSubscriptionBanner(@Path("id") int id, @QueryMap Map<String, String> options, Callback<SubscriptionBannerResponse> callback);

    @POST("/referrals")
    ReferralResponse sendReferral(@Body JsonElement jsonBody);

    @PUT("/notifications/{id}")
    NotificationResponse updateNotification(@Path("id") int id, @Body JsonElement jsonBody);
}
