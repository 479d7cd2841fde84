/*
 * Blocking wrappers around the backend endpoints. Each static method builds a request in one of
 * three shapes: a request object, a string query map or a Gson JsonObject. It passes that request,
 * with a lambda naming one RestClient endpoint, to the StApi.doCall overload for that shape.
 * doCall adds the shared auth and device fields and reports the response to the StApi listener. On
 * a RetrofitError it returns an empty response of the expected class carrying the exception, or
 * null if that class cannot be built. Methods from getSettings to endFreeReadSession use
 * RestClient.getOldApi(), the rest use getApi().
 */
package com.soldador.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.soldador.api.model.global.EmptyResponse;
import com.soldador.api.model.requests.IdRequest;
import com.soldador.api.model.requests.LoginRequest;
import com.soldador.api.model.requests.MagazineIdRequest;
import com.soldador.api.model.requests.MagazineLanguagesRequest;
import com.soldador.api.model.requests.PublisherIdRequest;
import com.soldador.api.model.requests.SignUpRequest;
import com.soldador.api.model.responses.CategoriesResponse;
import com.soldador.api.model.responses.ClipBoardResponse;
import com.soldador.api.model.responses.ClipBoardsResponse;
import com.soldador.api.model.responses.ClipResponse;
import com.soldador.api.model.responses.ClipsResponse;
import com.soldador.api.model.responses.HeartBeatResponse;
import com.soldador.api.model.responses.KidsResponse;
import com.soldador.api.model.responses.LoginResponse;
import com.soldador.api.model.responses.MagazineInfoResponse;
import com.soldador.api.model.responses.MagazineResponse;
import com.soldador.api.model.responses.MagazinesResponse;
import com.soldador.api.model.responses.NotificationResponse;
import com.soldador.api.model.responses.ReadInfoResponse;
import com.soldador.api.model.responses.ReadInfosResponse;
import com.soldador.api.model.responses.ReferralResponse;
import com.soldador.api.model.responses.SearchResponse;
import com.soldador.api.model.responses.SetFavoriteResponse;
import com.soldador.api.model.responses.SetMagazineLanguagesResponse;
import com.soldador.api.model.responses.SettingsResponse;
import com.soldador.api.model.responses.UserResponse;
import com.soldador.api.retrofit.RestClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Api for all synchronous requests to backend.
 */
public class SoldadorApi {
    
    // <editor-fold defaultstate="collapsed" desc="Old API calls">
    public static SettingsResponse getSettings() {
        // The cast selects the Map overload of doCall, since a bare null would fit all three
        // overloads; doCall then swaps the null for a new HashMap, so the request carries only the
        // common fields added by fillQueryParams.
        return StApi.doCall(SettingsResponse.class, pRequest -> RestClient.getOldApi().getSettings(pRequest), (Map<String, String>) null);
    }

    public static SetMagazineLanguagesResponse setMagazineLanguages(List<String> pLangs) {
        MagazineLanguagesRequest request = new MagazineLanguagesRequest();
        request.setMagazineLanguages(pLangs);
        // doCall fills the common auth and device fields into this same request object before
        // sending, so only the language list is set here.
        return StApi.doCall(SetMagazineLanguagesResponse.class, pRequest -> RestClient.getOldApi().setMagazineLanguages(pRequest), request);
    }

    /**
     * Sets username and password on a LoginRequest; facebookLogin fills the same request type with
     * only the access token, and both return a LoginResponse.
     */
    public static LoginResponse login(String pUsername, String pPassword) {
        LoginRequest request = new LoginRequest();
        request.setUsername(pUsername);
        request.setPassword(pPassword);
        return StApi.doCall(LoginResponse.class, pRequest -> RestClient.getOldApi().login(pRequest), request);
    }

    public static LoginResponse facebookLogin(String pAccessToken) {
        LoginRequest request = new LoginRequest();
        request.setAccessToken(pAccessToken);
        return StApi.doCall(LoginResponse.class, pRequest -> RestClient.getOldApi().facebookLogin(pRequest), request);
    }

    public static LoginResponse signUp(String pEmail, String pPassword, String pName) {
        SignUpRequest request = new SignUpRequest();
        request.setEmail(pEmail);
        request.setPassword(pPassword);
        request.setName(pName);
        return StApi.doCall(LoginResponse.class, pRequest -> RestClient.getOldApi().signUp(pRequest), request);
    }

    /**
     * pFavorite picks the endpoint inside the lambda: true calls addFavorite, false calls
     * removeFavorite, both with the same PublisherIdRequest, e.g. setFavorite(7, false) sends
     * publisher id 7 to removeFavorite.
     */
    public static SetFavoriteResponse setFavorite(int pPublisherId, boolean pFavorite) {
        PublisherIdRequest request = new PublisherIdRequest();
        request.setPublisherId(pPublisherId);
        return StApi.doCall(SetFavoriteResponse.class, pRequest -> pFavorite ? RestClient.getOldApi().addFavorite(pRequest)
                : RestClient.getOldApi().removeFavorite(pRequest), request);
    }

    public static KidsResponse getKidsBooks() {
        // Has no parameters of its own; like getSettings it sends only the common fields.
        return StApi.doCall(KidsResponse.class, pRequest -> RestClient.getOldApi().getKidsBooks(pRequest), (Map<String, String>) null);
    }

    public static SearchResponse search(String pSearchString, boolean pKids) {
        // Only keyword is set here; doCall adds the common params to this same map, and pKids
        // routes it to searchKids instead of searchMagazines.
        Map<String, String> request = new HashMap<>();
        request.put("keyword", pSearchString);
        return StApi.doCall(SearchResponse.class, pRequest -> pKids ? RestClient.getOldApi().searchKids(pRequest)
                : RestClient.getOldApi().searchMagazines(pRequest), request);
    }
    
    // Magazine info 
    public static MagazineInfoResponse getMagazineInfo(String pMagazineId) {
        // Here the magazine id is a string placed in the query map under magazine_id.
        Map<String, String> request = new HashMap<>();
        request.put("magazine_id", pMagazineId);
        return StApi.doCall(MagazineInfoResponse.class, pRequest -> RestClient.getOldApi().getMagazineInfo(pRequest), request);
    }

    // Read session
    public static HeartBeatResponse startFreeReadSession(String pMagazineId) {
        // The three read-session calls share HeartBeatResponse; starting takes the string magazine
        // id, while the heartbeat and end calls take an int id instead.
        MagazineIdRequest request = new MagazineIdRequest();
        request.setMagazineId(pMagazineId);
        return StApi.doCall(HeartBeatResponse.class, pRequest -> RestClient.getOldApi().startFreeReadSession(pRequest), request);
    }

    public static HeartBeatResponse freeReadSessionHeartBeat(int pId) {
        IdRequest request = new IdRequest();
        request.setId(pId);
        return StApi.doCall(HeartBeatResponse.class, pRequest -> RestClient.getOldApi().freeReadSessionHeartBeat(pRequest), request);
    }

    public static HeartBeatResponse endFreeReadSession(int pId) {
        IdRequest request = new IdRequest();
        request.setId(pId);
        return StApi.doCall(HeartBeatResponse.class, pRequest -> RestClient.getOldApi().endFreeReadSession(pRequest), request);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="User">
    public static UserResponse getUser(int pUserId) {
        // The user id is passed to the endpoint beside the query map, which holds only the common
        // fields.
        return StApi.doCall(UserResponse.class, pRequest -> RestClient.getApi().getUser(pUserId, pRequest), (Map<String, String>) null);
    }

    public static UserResponse modifyUser(int pUserId, JsonObject pRequest) {
        // doCall adds the common fields directly into pRequest, so the caller's JsonObject is
        // changed by this call; a null pRequest is replaced with a new, empty object first.
        return StApi.doCall(UserResponse.class, pReq -> RestClient.getApi().modifyUser(pUserId, pReq), pRequest);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Categories, magazines, magazine">
    public static CategoriesResponse getCategories(Map<String, String> pRequest) {
        // The caller's map is filled in place by fillQueryParams, so a map reused across calls
        // still holds the common params from the earlier call, overwritten with current values.
        return StApi.doCall(CategoriesResponse.class, p -> RestClient.getApi().getCategories(p), pRequest);
    }

    public static MagazinesResponse getMagazines(Map<String, String> pRequest) {
        return StApi.doCall(MagazinesResponse.class, p -> RestClient.getApi().getMagazines(p), pRequest);
    }

    public static MagazineResponse getMagazine(int pId) {
        // The int id goes to the endpoint beside the query map, unlike getMagazineInfo, which puts
        // a string id inside the map.
        return StApi.doCall(MagazineResponse.class, p -> RestClient.getApi().getMagazine(pId, p), (Map<String, String>) null);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Notification">
    public static NotificationResponse updateNotification(int pNotificationId, JsonObject pRequest) {
        // The notification id goes beside the body; pRequest gains the common fields in place
        // before sending.
        return StApi.doCall(NotificationResponse.class, p -> RestClient.getApi().updateNotification(pNotificationId, p), pRequest);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Send referral">
    public static ReferralResponse sendReferral(JsonObject pRequest) {
        return StApi.doCall(ReferralResponse.class, pReq -> RestClient.getApi().sendReferral(pReq), pRequest);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Clips">
    public static ClipsResponse getClips(Map<String, String> pRequest) {
        return StApi.doCall(ClipsResponse.class, p -> RestClient.getApi().getClips(p), pRequest);
    }
    public static ClipResponse getClip(int pId) {
        // Single-clip calls pass the id beside the request; for reads and deletes the query map
        // holds only the common fields.
        return StApi.doCall(ClipResponse.class, p -> RestClient.getApi().getClip(pId, p), (Map<String, String>) null);
    }
    public static ClipResponse createClip(JsonObject pRequest) {
        // createClip and updateClip both return ClipResponse, and the given body gains the common
        // fields in place.
        return StApi.doCall(ClipResponse.class, p -> RestClient.getApi().createClip(p), pRequest);
    }
    public static ClipResponse updateClip(int pId, JsonObject pRequest) {
        return StApi.doCall(ClipResponse.class, p -> RestClient.getApi().updateClip(pId, p), pRequest);
    }
    public static EmptyResponse deleteClip(int pId) {
        // Delete returns EmptyResponse, so its outcome shows only in the code or the attached
        // exception, as with deleteClipBoard.
        return StApi.doCall(EmptyResponse.class, p -> RestClient.getApi().deleteClip(pId, p), (Map<String, String>) null);
    }

    public static EmptyResponse shareClip(int pId, JsonObject pRequest) {
        return StApi.doCall(EmptyResponse.class, p -> RestClient.getApi().shareClip(pId, p), pRequest);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="ClipBoards">
    public static ClipBoardsResponse getClipBoards(Map<String, String> pRequest) {
        return StApi.doCall(ClipBoardsResponse.class, p -> RestClient.getApi().getClipBoards(p), pRequest);
    }
    public static ClipBoardResponse getClipBoard(int pId) {
        // Clip board calls mirror the clip calls above: same id placement, same request shapes and
        // EmptyResponse on delete.
        return StApi.doCall(ClipBoardResponse.class, p -> RestClient.getApi().getClipBoard(pId, p), (Map<String, String>) null);
    }
    public static ClipBoardResponse createClipBoard(JsonObject pRequest) {
        return StApi.doCall(ClipBoardResponse.class, p -> RestClient.getApi().createClipBoard(p), pRequest);
    }
    public static ClipBoardResponse updateClipBoard(int pId, JsonObject pRequest) {
        return StApi.doCall(ClipBoardResponse.class, p -> RestClient.getApi().updateClipBoard(pId, p), pRequest);
    }
    public static EmptyResponse deleteClipBoard(int pId) {
        return StApi.doCall(EmptyResponse.class, p -> RestClient.getApi().deleteClipBoard(pId, p), (Map<String, String>) null);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="ReadInfos">
    public static ReadInfosResponse getReadInfos(Map<String, String> pRequest) {
        return StApi.doCall(ReadInfosResponse.class, p -> RestClient.getApi().getReadInfos(p), pRequest);
    }
    public static ReadInfoResponse sendReadInfo(JsonObject pRequest) {
        return StApi.doCall(ReadInfoResponse.class, p -> RestClient.getApi().sendReadInfo(p), pRequest);
    }
    public static ReadInfoResponse hideReadInfo(int pId, long pHiddenAt) {
        // Builds the body itself with only hidden_at as a JSON number; doCall then adds the common
        // fields, e.g. hideReadInfo(5, 1000L) sends hidden_at 1000 plus those fields for read info
        // 5.
        JsonObject json = new JsonObject();
        json.add("hidden_at", new JsonPrimitive(pHiddenAt));
        return StApi.doCall(ReadInfoResponse.class, p -> RestClient.getApi().hideReadInfo(pId, p), json);
    }
    // </editor-fold>
    
}
