/*
 * Holds one lazily created client that owns a typed and an untyped Gson serializer, the shared
 * OkHttp client from SoldadorHttp and the two Retrofit services built from them. Every static
 * accessor goes through getInstance, which creates the instance on first use, so callers never
 * need to call init themselves. Construction builds the serializers and HTTP client before calling
 * updateEndpoint, because the adapter it creates needs both. updateEndpoint can be called again
 * later to rebuild both services against whatever base URL StApi reports at that moment.
 */
package com.soldador.api.retrofit;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.soldador.api.StApi;
import com.soldador.api.model.FeatureFlags;
import com.soldador.api.model.MagazineInfo;
import com.soldador.api.model.SettingsInfo;
import com.soldador.datastore.SoldadorDataBase;
import com.soldador.datastore.clips.ClipBoardRealm;
import com.soldador.datastore.clips.ClipRealm;
import com.soldador.datastore.magazines.CategoryRealm;
import com.soldador.datastore.magazines.MagazineRealm;
import com.soldador.datastore.users.LocalUserRealm;
import com.soldador.datastore.users.UserRealm;
import com.soldador.support.http.SoldadorHttp;
import com.soldador.support.log.StLog;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class RestClient {

    /**
     * Stays null until the first init or getInstance call.
     */
    private static RestClient mInstance;

    // Instance init ==================================================================

    public static void init() {
        // Calls after the first leave the existing instance in place.
        if (mInstance == null) {
            mInstance = new RestClient();
        }
    }

    // Instance access ================================================================

    public static RestClient getInstance() {
        // Calling init here makes every accessor self-initialising.
        init();
        return mInstance;
    }

    /**
     * Access API ("old" api)
     */
    public static OldApiService getOldApi() {
        return getInstance().getOldApiService();
    }

    /**
     * Access API
     */
    public static ApiService getApi() {
        // Returns whichever ApiService the latest updateEndpoint built; a reference a caller kept
        // from before an endpoint change still uses the old base URL.
        return getInstance().getApiService();
    }

    /**
     * Access typed JSON GSON serializer, used by REST client
     *
     * @return JSON GSON instance
     */
    public static Gson getGson() {
        return getInstance().getGsonInstance();
    }

    /**
     * Access untyped JSON GSON serializer, which has none of the custom
     * deserializers registered on the typed one
     *
     * @return untyped JSON GSON instance
     */
    public static Gson getUnTypedGson() {
        // Use this where the registered custom deserializers must be bypassed, for example to get
        // Gson's plain reflective mapping of a class that has its own adapter on the typed
        // instance.
        return getInstance().getUnTypedGsonInstance();
    }

    // Instance variables =============================================================

    // REST services --------------------------------------------------------------------

    private ApiService mApiService;
    /**
     * Not final because updateEndpoint replaces both service fields every time it runs.
     */
    private OldApiService mOldApiService;

    // HTTP client ----------------------------------------------------------------------

    private final OkHttpClient mOkHttpClient;

    // JSON serializers -----------------------------------------------------------------

    private final Gson mGson;
    private final Gson mUnTypedGson;

    // Construction ===================================================================

    {
        // JSON Serializers -----------------------------------------------------------

        mGson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(SettingsInfo.class, new SettingsInfo.SettingsDeserializer())
                .registerTypeAdapter(CategoryRealm.class, new CategoryRealm.CategoryDeserializer())
                .registerTypeAdapter(MagazineRealm.class, new MagazineRealm.MagazineDeserializer())
                .registerTypeAdapter(FeatureFlags.class, new FeatureFlags.FeatureFlagsDeserializer())
                .registerTypeAdapter(MagazineInfo.class, new MagazineInfo.MagazineInfoDeserializer())
                .registerTypeAdapter(ClipRealm.class, new ClipRealm.ClipDeserializer())
                .registerTypeAdapter(ClipBoardRealm.class, new ClipBoardRealm.ClipBoardDeserializer())
                .registerTypeAdapter(LocalUserRealm.class, new LocalUserRealm.LocalUserDeserializer())
                .registerTypeAdapter(UserRealm.class, new UserRealm.UserDeserializer())
                .setExclusionStrategies(SoldadorDataBase.gsonExclusionEstrategy())
                .create();

        // Same naming policy and exclusion strategy as mGson but no type adapters, so both
        // serializers use the same JSON key names.
        mUnTypedGson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .setExclusionStrategies(SoldadorDataBase.gsonExclusionEstrategy())
                .create();

        // HTTP Client ----------------------------------------------------------------

        // Common HTTP client with cache
        mOkHttpClient = SoldadorHttp.buildOkHttpClientWithCache();

        // REST Client ----------------------------------------------------------------

        // Initial setup using configured endpoint from Api class
        updateEndpoint();
    }

    // Access goes through the static getInstance() method
    private RestClient() {
    }

    /**
     * Builds a fresh adapter on each call, so both services pick up the current StApi.getBaseUrl
     * value and log setting, while the same Gson converter and OkHttp client are reused.
     */
    public void updateEndpoint() {
        // One adapter feeds both services, so old and new endpoints share the header interceptor,
        // the typed converter and the HTTP client. Logging is BASIC only when StLog.LOG_ENABLED is
        // set.
        final RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(StLog.LOG_ENABLED ? RestAdapter.LogLevel.BASIC : RestAdapter.LogLevel.NONE)
                .setEndpoint(StApi.getBaseUrl())
                .setRequestInterceptor(new SoldadorRequestInterceptor())
                .setConverter(new GsonConverter(mGson))
                .setClient(new OkClient(mOkHttpClient))
                .build();

        // Old services
        mOldApiService = restAdapter.create(OldApiService.class);

        // New services
        mApiService = restAdapter.create(ApiService.class);
    }

    // Get services ===================================================================

    // Old services
    public OldApiService getOldApiService() {
        // Never null once the instance exists, because construction ends with updateEndpoint.
        return mOldApiService;
    }

    // New services
    public ApiService getApiService() {
        return mApiService;
    }

    // Get serializer =================================================================
    public Gson getGsonInstance() {
        // The same typed instance the REST converter uses, so JSON parsed with it matches what the
        // services produce.
        return mGson;
    }

    // Get un-typed serializers =======================================================

    public Gson getUnTypedGsonInstance() {
        return mUnTypedGson;
    }
}
