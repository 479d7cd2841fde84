/*
 * Shared plumbing for both API classes. It chooses the base URL and adds the common auth, device,
 * profile and channel fields to the three request shapes: BaseRequest objects, string query maps
 * and JSON bodies. Blocking calls run through the doCall overloads, which turn a RetrofitError
 * into an empty response carrying the exception. One static listener, set by setApiListener, hears
 * every non-null response from the blocking path and from SoldadorApiCallback. The code and
 * message helpers read BaseResponse codes, and the exec methods clear local data on a profile
 * change or logout.
 */
package com.soldador.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.soldador.api.model.base.BaseRequest;
import com.soldador.api.model.base.BaseResponse;
import com.soldador.api.retrofit.RestClient;
import com.soldador.biz.SoldadorBiz;
import com.soldador.biz.SoldadorBizUtil;
import com.soldador.datastore.SoldadorDataBase;
import com.soldador.datastore.clips.ClipBoardRealm;
import com.soldador.datastore.clips.ClipRealm;
import com.soldador.datastore.magazines.MagazineRealm;
import com.soldador.datastore.readinfo.ReadInfoRealm;
import com.soldador.facebook.FacebookConnector;
import com.soldador.gcm.StPushManager;
import com.soldador.global.StartupCheck;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.happening.Run;
import com.soldador.pod.issuedata.IssueDataDownload;
import com.soldador.reader.dataio.sdcard.SoldadorHashData;
import com.soldador.statik.SoldadorChannel;
import com.soldador.statik.SoldadorGuest;
import com.soldador.support.app.AppContext;
import com.soldador.support.http.SoldadorHttp;
import com.soldador.support.http.SoldadorUserAgent;
import com.soldador.support.log.StLog;
import com.soldador.support.sdcard.StInternalStorage;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Helper class for api.
 */
public class StApi {
    
    // <editor-fold defaultstate="collapsed" desc="Url">
    private static final String BASE_URL_STAGING = "https://consume.soldador-staging.com/api/v5/";
    private static final String BASE_URL_PRODUCTION = "https://consume.soldador.com/api/v5/";
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Response codes">
    public static final int CODE_SUCCESS = 100;
    /**
     * Only CODE_SUCCESS makes callSuccessful true; CODE_ACCOUNT_INVALID makes responseGetMessage
     * return null. Every other code counts as a plain failure.
     */
    public static final int CODE_ACCOUNT_INVALID = 140;
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Params">
    private static class HeaderParams {
        /**
         * Key names used by fillQueryParams and fillJsonBody; fillBaseRequest sets the same values
         * through BaseRequest setters instead, and the channel key is a literal in the other two
         * methods.
         */
        public static final String PAPERTON_UID = "paperton_uid";
        public static final String PAPERTON_TOKEN = "paperton_token";
        public static final String PAPERTON_CONNECTION_TYPE = "paperton_connection_type";
        public static final String PAPERTON_DEVICE = "paperton_device";
        public static final String PAPERTON_APP_VERSION = "paperton_app_version";
        public static final String PUSH_TOKEN = "push_token";
        public static final String DEVICE_NAME = "device_name";
        public static final String DEVICE_UID = "device_uid";
        public static final String PROFILE_ID = "profile_id";
    }
    // </editor-fold>
    
    private static SoldadorApiListener mApiListener;
    
    // <editor-fold defaultstate="collapsed" desc="Public methods">
    public static String getBaseUrl() {
    	// The staging flag is read each time this runs, and either constant is passed through
    	// SoldadorHttp.serverUrl before being returned.
    	if(SoldadorHttp.getStagingServer()) {
    		return SoldadorHttp.serverUrl(BASE_URL_STAGING);
    	} else {
    		return SoldadorHttp.serverUrl(BASE_URL_PRODUCTION);
    	}
    }
    
    /**
     * There is a single static slot: a new listener replaces the old one, and null stops
     * notifications because callListener skips a null listener.
     */
    public static void setApiListener(SoldadorApiListener pApiListener) {
        mApiListener = pApiListener;
    }
    
    /**
     * Called for real responses and for the error responses built by handleRetrofitException
     * alike; a null response is never passed on.
     */
    static void callListener(BaseResponse pResponse) {
        // Trigger response listener
        if(mApiListener != null && pResponse != null) {
            mApiListener.onRequestComplete(pResponse);
        }
    }
    
    public static boolean callSuccessful(BaseResponse pResponse) {
        return pResponse != null && pResponse.getCode() == CODE_SUCCESS;
    }
    
    public static boolean isCodeAccountInvalid(BaseResponse pResponse) {
        return pResponse != null && pResponse.getCode() == CODE_ACCOUNT_INVALID;
    }
    
    /**
     * An account-invalid response yields null rather than its text, e.g. code 140 gives null while
     * code 100 or any other code goes to BaseResponse.getMessageSafe.
     */
    public static String responseGetMessage(BaseResponse pResponse) {
        if(isCodeAccountInvalid(pResponse)) {
            return null;
        } else {
            return BaseResponse.getMessageSafe(pResponse);
        }
    }
    
    /**
     * Clears only the clip board, clip, magazine and read info tables; login data and files stay,
     * unlike execLogoutActions, which clears the whole database.
     */
    public static void execChangeProfileActions() {
        SoldadorDataBase.clearRealm(ClipBoardRealm.class);
        SoldadorDataBase.clearRealm(ClipRealm.class);
        SoldadorDataBase.clearRealm(MagazineRealm.class);
        SoldadorDataBase.clearRealm(ReadInfoRealm.class);
    }
    /**
     * Execute actions that need to be done on logout.
     */
    public static void execLogoutActions() {
        
        // Delete magazines and files
        Ton.get().logoutUserFromInternalStorage();
        // Runs after the user's internal storage is released and before downloads are cancelled
        // and the database is cleared; the closing executeSyncAllSafeAsync call comes after
        // clearAll, so it starts from an emptied database.
        SoldadorGuest.clearGuestId();
        SoldadorHashData.deletePdhmAndOfsFolders();
        
        StartupCheck.saveCurrAppVersion();
        
        // Cancel all pending magazine downloads
        IssueDataDownload.cancelAllDownloads();
        
        // Logout facebook if it was a user
        FacebookConnector.execLogout();
        
        // Delete all local files that have been saved when user has logged in
        StInternalStorage.deleteFileOrDir(StInternalStorage.getInternalFolder(AppContext.get(), "login_dir"));
        
        // Clean database
        SoldadorDataBase.clearAll();
        
        // Async request
        SoldadorBizUtil.executeSyncAllSafeAsync(true, null);
    }
    
    /**
     * Adds the common auth and device fields to a request.
     */
    static void fillBaseRequest(final BaseRequest pRequest) {
        // Uid and token are added only when a token is stored; without one the request carries
        // just the device, version and optional profile and channel fields.
        if (Ton.get().getTokenUid() != null) {
            pRequest.setPapertonUid(Ton.get().getTokenUid().getUid());
            pRequest.setPapertonToken(Ton.get().getTokenUid().getToken());
        }
        // The connection type is looked up afresh for each request, so it reflects the network at
        // fill time.
        pRequest.setPapertonConnectionType(getConnectionType(AppContext.get()));
        // The device value is the same fixed 2 in all three fill methods; they must stay in step.
        pRequest.setPapertonDevice(2);
        pRequest.setPapertonAppVersion(SoldadorUserAgent.getAppVersionString());
        pRequest.setPushToken(StPushManager.getAPID());
        // The device name is manufacturer and model joined by a single space.
        pRequest.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
        pRequest.setDeviceUid(Ton.get().getDeviceUUID());
        // A profile id of 0 or below means no profile and is left out, e.g. 12 is sent and 0 is
        // not.
        if(SoldadorBiz.getProfileHandler().getProfileId() > 0) {
            pRequest.setProfileId(SoldadorBiz.getProfileHandler().getProfileId());
        }
        if(SoldadorChannel.hasChannel()) {
        	pRequest.setChannel(SoldadorChannel.getChannel());
        }
    }
    
    /**
     * Same fields as fillBaseRequest as string query values: the device value and profile id
     * become text, the channel goes under the literal key channel, and existing entries with these
     * keys are overwritten.
     */
    public static void fillQueryParams(final Map<String, String> pParams) {
        if(Ton.get().getTokenUid() != null) {
            pParams.put(HeaderParams.PAPERTON_UID, Ton.get().getTokenUid().getUid());
            pParams.put(HeaderParams.PAPERTON_TOKEN, Ton.get().getTokenUid().getToken());
        }
        pParams.put(HeaderParams.PAPERTON_CONNECTION_TYPE, getConnectionType(AppContext.get()));
        pParams.put(HeaderParams.PAPERTON_DEVICE, String.valueOf(2));
        pParams.put(HeaderParams.PAPERTON_APP_VERSION, SoldadorUserAgent.getAppVersionString());
        pParams.put(HeaderParams.PUSH_TOKEN, StPushManager.getAPID());
        pParams.put(HeaderParams.DEVICE_NAME, Build.MANUFACTURER + " " + Build.MODEL);
        pParams.put(HeaderParams.DEVICE_UID, Ton.get().getDeviceUUID());
        if(SoldadorBiz.getProfileHandler().getProfileId() > 0) {
            pParams.put(HeaderParams.PROFILE_ID, String.valueOf(SoldadorBiz.getProfileHandler().getProfileId()));
        }
        if(SoldadorChannel.hasChannel()) {
        	pParams.put("channel", SoldadorChannel.getChannel());
        }
    }
    
    /**
     * JSON form of the same fields: the device value and profile id stay JSON numbers here, unlike
     * the query form, and members are added to pJson in place, replacing any of the same name.
     */
    static void fillJsonBody(JsonObject pJson) {
        if(Ton.get().getTokenUid() != null) {
        	pJson.add(HeaderParams.PAPERTON_UID, new JsonPrimitive(Ton.get().getTokenUid().getUid()));
        	pJson.add(HeaderParams.PAPERTON_TOKEN, new JsonPrimitive(Ton.get().getTokenUid().getToken()));
        }
        pJson.add(HeaderParams.PAPERTON_CONNECTION_TYPE, new JsonPrimitive(getConnectionType(AppContext.get())));
        pJson.add(HeaderParams.PAPERTON_DEVICE, new JsonPrimitive(2));
        pJson.add(HeaderParams.PAPERTON_APP_VERSION, new JsonPrimitive(SoldadorUserAgent.getAppVersionString()));
        pJson.add(HeaderParams.PUSH_TOKEN, new JsonPrimitive(StPushManager.getAPID()));
        pJson.add(HeaderParams.DEVICE_NAME, new JsonPrimitive(Build.MANUFACTURER + " " + Build.MODEL));
        pJson.add(HeaderParams.DEVICE_UID, new JsonPrimitive(Ton.get().getDeviceUUID()));
        if(SoldadorBiz.getProfileHandler().getProfileId() > 0) {
            pJson.add(HeaderParams.PROFILE_ID, new JsonPrimitive(SoldadorBiz.getProfileHandler().getProfileId()));
        }
        if(SoldadorChannel.hasChannel()) {
        	pJson.add("channel", new JsonPrimitive(SoldadorChannel.getChannel()));
        }
    }
    
    /**
     * Yields "wifi" for a connected Wi-Fi network, type and subtype joined by an underscore for
     * any other connected network, e.g. MOBILE and LTE give "MOBILE_LTE", and "Offline" when there
     * is no active network or it is not connected; each result is logged.
     */
    private static String getConnectionType(Context applicationContext) {
        String connectionType;
        ConnectivityManager manager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = manager.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected()) {
            connectionType = "wifi";
            // The type name is compared ignoring case, so WIFI also maps to lowercase wifi.
            if (!netInfo.getTypeName().equalsIgnoreCase("wifi")) {
                connectionType = netInfo.getTypeName() + "_" + netInfo.getSubtypeName();
            }
        } else {
            connectionType = "Offline";
        }
        StLog.log(StApi.class, "connectionType", connectionType);
        return connectionType;
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Execute calls">
    static <T extends BaseResponse, P extends BaseRequest> T doCall(final Class<T> pReturnClass, final Run<T, P> pRunner,
                                                                    final P pRequest) {
        // pRequest must be non-null because it is filled in place before the call; any exception
        // other than RetrofitError passes straight to the caller.
        StApi.fillBaseRequest(pRequest);
        try {
            T response = pRunner.r(pRequest);
            StApi.callListener(response);
            return response;
        } catch (RetrofitError ex) {
            // The request is serialized only on failure, to store with the error; if Gson throws,
            // the error response carries a null request string.
            String requestString = null;
            try {
                requestString = RestClient.getGson().toJson(pRequest);
            } catch (Exception e) {
            }
            return handleRetrofitException(requestString, ex, pReturnClass);
        }
    }

    static <T extends BaseResponse> T doCall(final Class<T> pReturnClass, final Run<T, Map<String, String>> pRunner,
                                                 final Map<String, String> pRequest) {
        // A null map becomes a fresh HashMap, while a non-null one is filled in place, so the
        // caller's map gains the common params.
        Map<String, String> request = (pRequest != null) ? pRequest : new HashMap<String, String>();
        StApi.fillQueryParams(request);
        try {
            T response = pRunner.r(request);
            StApi.callListener(response);
            return response;
        } catch (RetrofitError ex) {
            String requestString = null;
            try {
                requestString = RestClient.getGson().toJson(request);
            } catch (Exception e) {
            }
            return handleRetrofitException(requestString, ex, pReturnClass);
        }
    }

    static <T extends BaseResponse> T doCall(final Class<T> pReturnClass, final Run<T, JsonObject> pRunner,
                                                 final JsonObject pRequest) {
        // As with the map overload, null becomes an empty body and a caller's object is modified
        // in place.
        JsonObject request = (pRequest != null) ? pRequest : new JsonObject();
        StApi.fillJsonBody(request);
        try {
            T response = pRunner.r(request);
            StApi.callListener(response);
            return response;
        } catch (RetrofitError ex) {
            String requestString = null;
            try {
                requestString = RestClient.getGson().toJson(request);
            } catch (Exception e) {
            }
            return handleRetrofitException(requestString, ex, pReturnClass);
        }
    }
    
    /**
     * Logs the error, then builds the response reflectively, so each response class used with
     * doCall needs an accessible no-argument constructor. If newInstance fails, the result is
     * null, so callers may get null instead of a response. The listener is told of the error
     * response as of a normal one.
     */
    static <T extends BaseResponse> T handleRetrofitException(String pRequestString, RetrofitError pEx, Class<T> pReturnClass) {
        StLog.logException(pEx);
        try {
            T response = pReturnClass.newInstance();
            response.setException(pEx);
            response.setRequestString(pRequestString);
            StApi.callListener(response);
            return response;
        } catch (Exception e) {
            return null;
        }
    }
    // </editor-fold>
    
}
