/*
 * Wraps the app's server endpoints in one singleton HttpPod. Every method builds a full URL with
 * getFullUrl from a path constant, plus an id when the path holds $ID. It adds either a query map
 * or a JSON body and hands them, with a parser, to podCall, which returns the Deed; the async flag
 * passes straight through. Parsers are a GSON class, a null class or a Run, and JSON, PROFILE and
 * parseData hold the shared unwrapping of the answer and its data object. ApiPodConfig supplies
 * the base URL, client, headers and default params.
 */
package com.soldador.pod.api;

import com.soldador.api.StApi;
import com.soldador.biz.profile.BizProfile;
import com.soldador.lib.happening.Run;
import com.soldador.lib.happening.deed.Deed;
import com.soldador.pod.api.gson.categories.GSONcategoryResponse;
import com.soldador.pod.api.gson.issues.GSONissueForReaderResponse;
import com.soldador.pod.api.gson.issues.GSONissueResponse;
import com.soldador.pod.api.gson.issues.GSONissueSearchResponse;
import com.soldador.pod.api.gson.issues.GSONissuesResponse;
import com.soldador.pod.api.gson.magazines.GSONmagazineResponse;
import com.soldador.pod.api.gson.magazines.GSONmagazinesResponse;
import com.soldador.pod.api.gson.offline_reading_info.GSONofflineReadingInfoResponse;
import com.soldador.support.http.SoldadorHttp;
import com.soldador.support.pod.http.HttpData;
import com.soldador.support.pod.http.HttpPod;
import com.soldador.support.pod.http.HttpPodConfig;
import com.soldador.support.pod.http.StHttpPod;
import com.squareup.okhttp.OkHttpClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's calls to its server that do not go through Retrofit. Each method is named after its
 * HTTP verb and path; every call carries the common params (StApi's query params) and headers, on
 * the same base URL as the Retrofit services. Answers come as deeds whose payload is a GSON* object,
 * a JSONObject / JSONArray taken from the answer, or a Boolean.
 */
public class ApiPod extends HttpPod {

    // =============================================================================================
    // Paths (Retrofit style, joined to the base URL)
    // =============================================================================================

    private static final String PATH_GUESTS_LOGIN = "/guests/login";
    /**
     * Paths holding $ID always go to getFullUrl together with an id, such as PATH_ISSUES_ID with
     * issueId; PATH_ISSUES and PATH_MAGAZINES each serve several methods that differ only in their
     * query params.
     */
    private static final String PATH_USER_SESSION = "/user/session";
    private static final String PATH_STORYTEL_SESSION = "/storytel/session";
    private static final String PATH_USER_FORGOT_PASSWORD = "/user/forgot_password";
    private static final String PATH_USERS_ID = "/users/" + $ID;
    private static final String PATH_ISSUES = "/issues";
    private static final String PATH_ISSUES_ID = "/issues/" + $ID;
    private static final String PATH_ISSUES_ID_FOR_READER = "/issues/" + $ID + "/for_reader";
    private static final String PATH_ISSUES_ID_SEARCH = "/issues/" + $ID + "/search";
    private static final String PATH_ISSUES_ID_CROSSWORD_PAGES = "/issues/" + $ID + "/crossword_pages";
    private static final String PATH_ISSUE_UNLOCKED = "/issue/unlocked";
    private static final String PATH_CROSSWORDS_ID = "/crosswords/" + $ID;
    private static final String PATH_OFFLINE_READING_INFO_ID = "/offline_reading_info/" + $ID;
    private static final String PATH_MAGAZINES = "/magazines";
    private static final String PATH_MAGAZINES_ID = "/magazines/" + $ID;
    private static final String PATH_CATEGORIES_ID = "/categories/" + $ID;
    private static final String PATH_PROFILES = "/profiles";
    private static final String PATH_PROFILES_ID = "/profiles/" + $ID;

    /**
     * Handed to HttpPod's constructor together with the config; nothing else here reads it.
     */
    private static final int EXECUTOR_POOL_SIZE = 4;

    /**
     * Built once when the class loads; because the constructor is private, get() is the only way
     * to reach the pod.
     */
    private static final ApiPod sInstance = new ApiPod();

    public static ApiPod get() {
        return sInstance;
    }

    private ApiPod() {
        // ApiPodConfig holds no fields, and each of its getters builds its value when it runs.
        super(new ApiPodConfig(), EXECUTOR_POOL_SIZE);
    }

    // =============================================================================================
    // User
    // =============================================================================================

    public Deed<HttpData, JSONObject> GETguestsLogin(final boolean async, final String deviceId) {
        // device_id travels in the query string beside the default params; the JSON parser hands
        // back the whole answer object.
        return podCall(async, AUTOFILL_PARAMS_TRUE, Verb.GET, getFullUrl(PATH_GUESTS_LOGIN),
                StHttpPod.<String, Object>appendMap(null, "device_id", deviceId), null, JSON);
    }

    public Deed<HttpData, JSONObject> POSTuserSession(final boolean async, final String email,
                                                      final String password) {
        // The sixth argument is the JSON body, so the credentials go there and the query map stays
        // null; appendJSON takes keys and values in turn.
        return podCall(async, AUTOFILL_PARAMS_TRUE, Verb.POST, getFullUrl(PATH_USER_SESSION), null,
                StHttpPod.appendJSON("email", email, "password", password), JSON);
    }

    /**
     * Partner login; the password is sent encrypted by StorytelEncrypt.
     */
    public Deed<HttpData, JSONObject> POSTstorytelSession(final boolean async, final String email,
                                                          final String password) {
        // encryptPassword runs while the arguments are built, before podCall, so a missing key
        // throws IllegalStateException on the calling thread even when async is true, and no
        // request is made.
        return podCall(async, AUTOFILL_PARAMS_TRUE, Verb.POST, getFullUrl(PATH_STORYTEL_SESSION), null,
                StHttpPod.appendJSON("email", email, "password", StorytelEncrypt.encryptPassword(password)),
                JSON);
    }

    /**
     * Sets e-mail and password of the user (turns the guest account into a full one).
     */
    public Deed<HttpData, JSONObject> PATCHusers(final boolean async, final int userId, final String email,
                                                 final String password) {
        // userId only fills the path; the body holds the new credentials.
        return podCall(async, AUTOFILL_PARAMS_TRUE, Verb.PATCH, getFullUrl(PATH_USERS_ID, userId), null,
                StHttpPod.appendJSON("email", email, "password", password), JSON);
    }

    public Deed<HttpData, JSONObject> POSTuserForgotPassword(final boolean async, final String email) {
        // Only the email is sent, in the JSON body.
        return podCall(async, AUTOFILL_PARAMS_TRUE, Verb.POST, getFullUrl(PATH_USER_FORGOT_PASSWORD), null,
                StHttpPod.appendJSON("email", email), JSON);
    }

    // =============================================================================================
    // Issues
    // =============================================================================================

    public Deed<HttpData, GSONissueResponse> GETissues(final int issueId) {
        // Always asks for async.
        return GETissues(true, issueId);
    }

    public Deed<HttpData, GSONissueResponse> GETissues(final boolean async, final int issueId) {
        // Calls that take only an id pass null for both the query and the body.
        return podCall(async, AUTOFILL_PARAMS_TRUE, Verb.GET, getFullUrl(PATH_ISSUES_ID, issueId), null, null,
                GSONissueResponse.class);
    }

    public Deed<HttpData, GSONissueForReaderResponse> GETissuesForReader(final boolean async, final int issueId) {
        // Gson parses the whole answer into the envelope whose data block holds issueForReader.
        return podCall(async, AUTOFILL_PARAMS_TRUE, Verb.GET, getFullUrl(PATH_ISSUES_ID_FOR_READER, issueId),
                null, null, GSONissueForReaderResponse.class);
    }

    public Deed<HttpData, GSONissuesResponse> GETissuesMagazineId(final boolean async, final int magazineId,
                                                                   final int page, final int perPage) {
        // Same path and params as GETissuesMagazineIdYear called with year -1.
        return podCall(async, AUTOFILL_PARAMS_TRUE, Verb.GET, getFullUrl(PATH_ISSUES),
                StHttpPod.<String, Object>appendMap(null,
                        "magazine_id", magazineId, "page", page, "per_page", perPage),
                null, GSONissuesResponse.class);
    }

    /**
     * @param year the release year, or -1 for all years.
     */
    public Deed<HttpData, GSONissuesResponse> GETissuesMagazineIdYear(final boolean async, final int magazineId,
                                                                       final int year, final int page,
                                                                       final int perPage) {
        // appendMap must hand back a mutable map here, since year may be put into it afterwards.
        final Map<String, Object> query = StHttpPod.appendMap(null,
                "magazine_id", magazineId, "page", page, "per_page", perPage);
        // Only -1 leaves the year out: magazine 5, year -1, page 1, per page 20 sends
        // magazine_id=5, page=1 and per_page=20, while any other year, 0 included, adds year as
        // well.
        if (year != -1) {
            query.put("year", year);
        }
        return podCall(async, AUTOFILL_PARAMS_TRUE, Verb.GET, getFullUrl(PATH_ISSUES), query, null,
                GSONissuesResponse.class);
    }

    /**
     * Text search inside one issue.
     */
    public Deed<HttpData, GSONissueSearchResponse> GETissuesSearch(final int issueId, final String keyword) {
        // Takes no async flag and always passes true.
        return podCall(true, AUTOFILL_PARAMS_TRUE, Verb.GET, getFullUrl(PATH_ISSUES_ID_SEARCH, issueId),
                StHttpPod.<String, Object>appendMap(null, "keyword", keyword), null,
                GSONissueSearchResponse.class);
    }

    public Deed<HttpData, JSONObject> GETissuesCrosswordPages(final boolean async, final int issueId) {
        return podCall(async, AUTOFILL_PARAMS_TRUE, Verb.GET, getFullUrl(PATH_ISSUES_ID_CROSSWORD_PAGES, issueId),
                null, null, JSON);
    }

    public Deed<HttpData, JSONObject> GETcrosswords(final boolean async, final int crosswordId) {
        return podCall(async, AUTOFILL_PARAMS_TRUE, Verb.GET, getFullUrl(PATH_CROSSWORDS_ID, crosswordId),
                null, null, JSON);
    }

    /**
     * Which of the issues the user may read; ids go as one comma separated list.
     */
    public Deed<HttpData, JSONObject> GETissueUnlocked(final boolean async, final Integer[] issueIds) {
        // Joins the ids with commas and no spaces, so {3, 7, 12} becomes "3,7,12"; an empty array
        // sends an empty ids value, and a null array throws before any request.
        final StringBuilder ids = new StringBuilder();
        for (Integer issueId : issueIds) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(issueId);
        }
        return podCall(async, AUTOFILL_PARAMS_TRUE, Verb.GET, getFullUrl(PATH_ISSUE_UNLOCKED),
                StHttpPod.<String, Object>appendMap(null, "ids", ids.toString()), null, JSON);
    }

    public Deed<HttpData, GSONofflineReadingInfoResponse> GETofflineReadingInfo(final boolean async, final int id) {
        return podCall(async, AUTOFILL_PARAMS_TRUE, Verb.GET, getFullUrl(PATH_OFFLINE_READING_INFO_ID, id),
                null, null, GSONofflineReadingInfoResponse.class);
    }

    // =============================================================================================
    // Magazines and categories
    // =============================================================================================

    /**
     * Magazine list with the caller's query; the caller parses the answer text itself.
     */
    public Deed<HttpData, Void> GETmagazines(final boolean async, final Map<String, String> query) {
        // The caller's map is copied into a new HashMap of Object values because podCall takes
        // Map<String, Object>, which leaves the caller's map untouched; a null map throws here.
        return podCall(async, AUTOFILL_PARAMS_TRUE, Verb.GET, getFullUrl(PATH_MAGAZINES),
                new HashMap<String, Object>(query), null, (Class<Void>) null);
    }

    public Deed<HttpData, GSONmagazineResponse> GETmagazines(final boolean async, final int magazineId) {
        return podCall(async, AUTOFILL_PARAMS_TRUE, Verb.GET, getFullUrl(PATH_MAGAZINES_ID, magazineId),
                null, null, GSONmagazineResponse.class);
    }

    public Deed<HttpData, GSONmagazinesResponse> GETmagazinesCategory(final boolean async, final int categoryId,
                                                                       final int page, final int perPage) {
        // Shares the path of the query-map GETmagazines; here the category and paging params pick
        // the list, and Gson reads the answer.
        return podCall(async, AUTOFILL_PARAMS_TRUE, Verb.GET, getFullUrl(PATH_MAGAZINES),
                StHttpPod.<String, Object>appendMap(null,
                        "category_id", categoryId, "page", page, "per_page", perPage),
                null, GSONmagazinesResponse.class);
    }

    public Deed<HttpData, GSONcategoryResponse> GETcategories(final boolean async, final int categoryId) {
        return podCall(async, AUTOFILL_PARAMS_TRUE, Verb.GET, getFullUrl(PATH_CATEGORIES_ID, categoryId),
                null, null, GSONcategoryResponse.class);
    }

    // =============================================================================================
    // Profiles
    // =============================================================================================

    /**
     * All profiles of the account: data.profiles.
     */
    public Deed<HttpData, JSONArray> GETprofiles(final boolean async) {
        return podCall(async, AUTOFILL_PARAMS_TRUE, Verb.GET, getFullUrl(PATH_PROFILES), null, null,
                httpData -> {
                    try {
                        // Unwraps data.profiles; a missing key, or an answer that is not a JSON
                        // object, ends in IllegalStateException, as in the other parsers.
                        return parseData(httpData).getJSONArray("profiles");
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                });
    }

    /**
     * Creates a profile; the payload is the created profile (data.profile).
     */
    public Deed<HttpData, JSONObject> POSTprofiles(final boolean async, final BizProfile profile) {
        // Sends the same body as PUTprofiles but has no id in the path; PROFILE unwraps the
        // answer.
        return podCall(async, AUTOFILL_PARAMS_TRUE, Verb.POST, getFullUrl(PATH_PROFILES), null,
                getProfileJSON(profile), PROFILE);
    }

    /**
     * Stores the profile's fields under its id; the payload is the stored profile (data.profile).
     */
    public Deed<HttpData, JSONObject> PUTprofiles(final boolean async, final BizProfile profile) {
        // The profile id only fills the path; getProfileJSON leaves it out of the body.
        return podCall(async, AUTOFILL_PARAMS_TRUE, Verb.PUT, getFullUrl(PATH_PROFILES_ID, profile.getProfileId()),
                null, getProfileJSON(profile), PROFILE);
    }

    /**
     * The payload is true when the server answered code 100.
     */
    public Deed<HttpData, Boolean> DELETEprofiles(final boolean async, final int profileId) {
        return podCall(async, AUTOFILL_PARAMS_TRUE, Verb.DELETE, getFullUrl(PATH_PROFILES_ID, profileId), null,
                null, httpData -> {
                    try {
                        // Any other code gives false, while an answer without data or code throws
                        // instead of giving false.
                        return parseData(httpData).getInt("code") == StApi.CODE_SUCCESS;
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                });
    }

    // Null values (unset fields) are left out by JSONObject.put.
    private static JSONObject getProfileJSON(final BizProfile profile) {
        // Keys and values alternate; POST and PUT both send this body, so a field added here
        // reaches both.
        return StHttpPod.appendJSON(
                "name", profile.getProfileName(),
                "for_kids", profile.isProfileForKids(),
                "avatar_url", profile.getProfileAvatarUrl(),
                "email", profile.getProfileEmail(),
                "age", profile.getProfileAge(),
                "gender", profile.getProfileGender());
    }

    // =============================================================================================
    // Answer parsing
    // =============================================================================================

    // The whole answer as JSON; text that is no JSON object fails the deed.
    private static final Run<JSONObject, HttpData> JSON = httpData -> {
        try {
            // Takes the whole answer without stepping into data, for calls whose callers read the
            // envelope themselves.
            return httpData.getJSONObject();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    };

    /**
     * Reaches two levels down, to answer.data.profile; a missing level throws JSONException, which
     * is wrapped as in JSON.
     */
    private static final Run<JSONObject, HttpData> PROFILE = httpData -> {
        try {
            return parseData(httpData).getJSONObject("profile");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    };

    /**
     * First step shared by PROFILE, GETprofiles and DELETEprofiles; throws JSONException when data
     * is missing or is not an object.
     */
    private static JSONObject parseData(final HttpData httpData) throws JSONException {
        return httpData.getJSONObject().getJSONObject("data");
    }

    // =============================================================================================
    // Config
    // =============================================================================================

    /**
     * Base URL, client, headers and params shared with the Retrofit services.
     */
    private static class ApiPodConfig implements HttpPodConfig {

        @Override
        public String getHttpPodBaseUrl() {
            // Paths start with "/", as in the Retrofit services.
            final String baseUrl = StApi.getBaseUrl();
            // Only one trailing slash is cut, so a base ending in "/" joined with "/issues" gives
            // a single slash.
            return baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        }

        @Override
        public OkHttpClient getHttpPodClient() {
            return SoldadorHttp.buildOkHttpClientWithCache();
        }

        @Override
        public Map<String, String> getHttpPodDefaultHeaders() {
            return SoldadorHttp.getCommonHeaders();
        }

        @Override
        public Map<String, Object> getHttpPodDefaultParams() {
            // StApi fills a String map, which is copied into a fresh Object map on each call
            // because HttpPodConfig wants Map<String, Object>.
            final Map<String, String> params = new HashMap<>();
            StApi.fillQueryParams(params);
            final Map<String, Object> defaultParams = new HashMap<>();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Left out like Retrofit leaves out null query values (e.g. no push token yet).
                if (param.getValue() != null) {
                    defaultParams.put(param.getKey(), param.getValue());
                }
            }
            return defaultParams;
        }
    }
}
