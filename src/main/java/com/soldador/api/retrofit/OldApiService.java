/*
 * Declares the older REST endpoints for login, sign-up, settings, search, magazine access, kids
 * content, favourites and free reading sessions as a Retrofit interface. RestClient builds it from
 * the same adapter as ApiService, so both share the base URL, request headers, HTTP client and
 * converter. Login, Facebook login and sign-up each come as a synchronous overload returning the
 * response and an asynchronous overload that takes a Callback and returns void; both forms post
 * the same body to the same path. Request bodies here are typed request objects, so the
 * converter's underscore naming policy turns their camelCase fields into snake_case JSON keys.
 */
package com.soldador.api.retrofit;

import com.soldador.api.model.requests.IdRequest;
import com.soldador.api.model.requests.LoginRequest;
import com.soldador.api.model.requests.MagazineIdRequest;
import com.soldador.api.model.requests.MagazineLanguagesRequest;
import com.soldador.api.model.requests.PublisherIdRequest;
import com.soldador.api.model.requests.SignUpRequest;
import com.soldador.api.model.responses.HeartBeatResponse;
import com.soldador.api.model.responses.KidsResponse;
import com.soldador.api.model.responses.LoginResponse;
import com.soldador.api.model.responses.MagazineInfoResponse;
import com.soldador.api.model.responses.SearchResponse;
import com.soldador.api.model.responses.SetFavoriteResponse;
import com.soldador.api.model.responses.SetMagazineLanguagesResponse;
import com.soldador.api.model.responses.SettingsResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.QueryMap;

public interface OldApiService {
    // Authentication =================================================================

    @POST("/user/login")
    LoginResponse login(@Body LoginRequest loginRequest);

    /**
     * Same request as the synchronous login above; Retrofit tells the two apart by the trailing
     * Callback parameter and runs this one on a background executor.
     */
    @POST("/user/login")
    void login(@Body LoginRequest loginRequest, Callback<LoginResponse> callback);

    @POST("/user/facebook_login")
    LoginResponse facebookLogin(@Body LoginRequest loginRequest);

    @POST("/user/facebook_login")
    void facebookLogin(@Body LoginRequest loginRequest, Callback<LoginResponse> callback);

    @POST("/user/sign_up")
    LoginResponse signUp(@Body SignUpRequest signUpRequest);

    @POST("/user/sign_up")
    void signUp(@Body SignUpRequest signUpRequest, Callback<LoginResponse> callback);

    // Settings =======================================================================

    @POST("/settings/change_magazine_languages")
    SetMagazineLanguagesResponse setMagazineLanguages(@Body MagazineLanguagesRequest magazineLanguagesRequest);

    @GET("/settings")
    SettingsResponse getSettings(@QueryMap Map<String, String> options);

    // Search =========================================================================

    @GET("/search/publishers")
    SearchResponse searchMagazines(@QueryMap Map<String, String> options);

    /**
     * Returns the same SearchResponse type as searchMagazines, so callers parse both result sets
     * the same way; only the path differs.
     */
    @GET("/search/kids_titles")
    SearchResponse searchKids(@QueryMap Map<String, String> options);

    // Magazine =======================================================================

    @GET("/magazine/access_by_id")
    MagazineInfoResponse getMagazineInfo(@QueryMap Map<String, String> options);

    // Kids ===========================================================================

    @GET("/kids/home")
    KidsResponse getKidsBooks(@QueryMap Map<String, String> options);

    // Favorite =======================================================================

    @POST("/favorite/add_publisher")
    SetFavoriteResponse addFavorite(@Body PublisherIdRequest publisherIdRequest);

    /**
     * Takes the same PublisherIdRequest as addFavorite; the path alone decides whether the
     * publisher is added or removed.
     */
    @POST("/favorite/remove_publisher")
    SetFavoriteResponse removeFavorite(@Body PublisherIdRequest publisherIdRequest);

    // Reads ==========================================================================

    @POST("/free_reading_sessions/read_start")
    HeartBeatResponse startFreeReadSession(@Body MagazineIdRequest magazineIdRequest);

    /**
     * Heartbeat and end send an IdRequest, while start sends a MagazineIdRequest; all three calls
     * return HeartBeatResponse.
     */
    @POST("/free_reading_sessions/read_heartbeat")
    HeartBeatResponse freeReadSessionHeartBeat(@Body IdRequest idRequest);

    @POST("/free_reading_sessions/read_end")
    HeartBeatResponse endFreeReadSession(@Body IdRequest idRequest);
}
