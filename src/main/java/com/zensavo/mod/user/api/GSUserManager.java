/*
 * Runs the user module as one process-wide instance built from a Builder. It creates two Retrofit
 * services: a DCP service for profile and household calls, and an account service for sign-up,
 * sign-in, password reset and sign-out that is the DCP service itself unless a non-empty RCU URL
 * is set. The token and account id live in a private SharedPreferences file; the profile read from
 * the server stays in memory until sign-in, logout or an invalidation clears it. HouseholdApi and
 * ProductApi get this manager so they can clear that cache.
 */
package com.zensavo.mod.user.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zensavo.mod.user.api.extra.HouseholdApi;
import com.zensavo.mod.user.api.extra.MeasureApi;
import com.zensavo.mod.user.api.extra.ProductApi;
import com.zensavo.mod.user.api.extra.RcuApi;
import com.zensavo.mod.user.beans.DcpProfile;
import com.zensavo.mod.user.beans.GSNetworkError;
import com.zensavo.mod.user.data.UserDataSource;
import com.zensavo.mod.user.data.error.UserError;
import com.zensavo.mod.user.data.model.Profile;
import com.zensavo.mod.user.data.model.mapper.ProfileMapper;
import com.zensavo.mod.user.data.remote.RemoteCallback;
import com.zensavo.mod.user.data.remote.UserService;
import com.zensavo.mod.user.data.remote.interceptors.HeaderInterceptor;
import com.zensavo.mod.user.data.remote.interceptors.ResponseInterceptor;
import com.zensavo.modeventcollector.GSEventCollector;

import java.util.HashMap;
import java.util.Map;

import kotlin.Lazy;
import okhttp3.OkHttpClient;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The user module: the account's session (sign-up, sign-in, sign-out), the authenticated profile
 * (cached until invalidated) and the household, product and measure APIs. Built by {@link Builder};
 * callbacks come on the main thread.
 */
public class GSUserManager implements UserDataSource {

    /**
     * Reports the end of a session or password call; httpCode comes from RemoteCallback.toHttpCode
     * for the failed call.
     */
    public interface UserCallback {
        void onSuccess();

        void onError(UserError error, int httpCode);
    }

    private static final String PREFERENCES_NAME = "gs_mod_user";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_ACCOUNT_ID = "account_id";

    /**
     * Replaced by every initialize call; null until the first build, which callers of getInstance
     * must allow for.
     */
    private static GSUserManager sInstance;

    private final Builder configuration;
    private final SharedPreferences session;
    private final Converter.Factory converterFactory;
    private final UserService dcpService;
    private final UserService accountService;
    private final RcuApi rcuApi;
    private final HouseholdApi householdApi;
    private final ProductApi productApi;
    private final MeasureApi measureApi;
    /**
     * Start as the configuration's values and can be changed by the setters; the configuration
     * keeps its own values.
     */
    private String market;
    private String lang;
    /**
     * The last profile read or updated on the server, or null when it must be read again.
     */
    private Profile cachedProfile;

    private GSUserManager(Builder configuration) {
        this.configuration = configuration;
        this.market = configuration.getMarket();
        this.lang = configuration.getLang();
        session = configuration.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();
        converterFactory = GsonConverterFactory.create(gson);
        // A client given in the configuration is used without the default interceptors; only the
        // User-Agent header is added to it.
        OkHttpClient dcpClient = configuration.getOkHttpClient() != null
                ? configuration.getOkHttpClient() : defaultClient().build();
        // Without its own client builder the account service shares the DCP client, interceptors
        // included.
        OkHttpClient accountClient = configuration.getSFOkHttpClient() != null
                ? configuration.getSFOkHttpClient().build() : dcpClient;
        dcpService = createService(configuration.getEnvironmentUrl(), dcpClient);
        // Both conditions are needed: an empty RCU URL still puts the builder in RCU mode, but it
        // would leave only a slash as a base, so account calls fall back to the DCP service.
        accountService = configuration.isRcuMode() && !configuration.getSFBaseUrl().isEmpty() ? createService(configuration.getSFBaseUrl(), accountClient) : dcpService;
        // RcuApi gets the same preferences file that holds the session, and logout() clears that
        // whole file.
        rcuApi = new RcuApi(session);
        householdApi = new HouseholdApi(dcpService, this);
        productApi = new ProductApi(dcpService, this);
        measureApi = new MeasureApi(dcpService);
    }

    /**
     * Concurrent calls run one at a time, and the last one to run leaves its manager in sInstance.
     */
    static synchronized GSUserManager initialize(Builder configuration) {
        sInstance = new GSUserManager(configuration);
        return sInstance;
    }

    public static GSUserManager getInstance() {
        return sInstance;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    private OkHttpClient.Builder defaultClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(new ResponseInterceptor(new Lazy<GSUserManager>() {
                    @Override
                    public GSUserManager getValue() {
                        return GSUserManager.this;
                    }

                    @Override
                    public boolean isInitialized() {
                        return true;
                    }
                }))
                .addInterceptor(new HeaderInterceptor(configuration.getApiKey(), true));
    }

    private UserService createService(String baseUrl, OkHttpClient client) {
        // Retrofit runs callbacks through this executor, so every call enqueued on these services
        // answers on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        OkHttpClient withUserAgent = client.newBuilder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("User-Agent", configuration.getUserAgent()).build()))
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(withUserAgent)
                .addConverterFactory(converterFactory)
                .callbackExecutor(mainHandler::post)
                .build()
                .create(UserService.class);
    }

    public Converter.Factory getConverterFactory() {
        return converterFactory;
    }

    public GSEventCollector getEventCollector() {
        return configuration.getEventCollector();
    }

    public Builder getModuleConfiguration() {
        return configuration;
    }

    public RcuApi getRcuApi() {
        return rcuApi;
    }

    public HouseholdApi getHouseholdApi() {
        return householdApi;
    }

    public ProductApi getProductApi() {
        return productApi;
    }

    public MeasureApi getMeasureApi() {
        return measureApi;
    }

    public String getApiKey() {
        return configuration.getApiKey();
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    /**
     * The session's token, sent by HeaderInterceptor; null when nobody is signed in.
     */
    public String getAccessToken() {
        // Reads the in-memory copy, so a token written by a sign-in with apply() is seen here at
        // once, before it reaches disk.
        return session.getString(KEY_ACCESS_TOKEN, null);
    }

    public boolean isUserAuthenticated() {
        return getAccessToken() != null;
    }

    public void signUp(String email, String password, String firstName, String lastName, UserCallback callback) {
        // Sign-up adds the names to the same credentials map, and a success stores a session just
        // as sign-in does.
        Map<String, String> account = credentials(email, password);
        account.put("firstName", firstName);
        account.put("lastName", lastName);
        accountService.signUp(account).enqueue(sessionCallback(callback));
    }

    public void signIn(String email, String password, UserCallback callback) {
        accountService.signIn(credentials(email, password)).enqueue(sessionCallback(callback));
    }

    public void resetPassword(String email, UserCallback callback) {
        Map<String, String> body = new HashMap<>();
        body.put("email", email);
        accountService.resetPassword(body).enqueue(new RemoteCallback<Void>() {
            @Override
            protected void onSuccess(int httpCode, Void body) {
                callback.onSuccess();
            }

            @Override
            protected void onError(GSNetworkError error) {
                callback.onError(RemoteCallback.toUserError(error), RemoteCallback.toHttpCode(error));
            }
        });
    }

    /**
     * Ends the session here at once; the server is not told.
     */
    public void logout() {
        // clear() empties the whole preferences file, not only the token and account id, and
        // apply() makes isUserAuthenticated false at once.
        session.edit().clear().apply();
        cachedProfile = null;
    }

    /**
     * Tells the server the session ends, and ends it here whatever the server answers.
     */
    public void logout(UserCallback callback) {
        // The request is only queued here; the local session is cleared below before the server's
        // answer arrives.
        accountService.signOut().enqueue(new RemoteCallback<Void>() {
            @Override
            protected void onSuccess(int httpCode, Void body) {
                callback.onSuccess();
            }

            @Override
            protected void onError(GSNetworkError error) {
                callback.onError(RemoteCallback.toUserError(error), RemoteCallback.toHttpCode(error));
            }
        });
        logout();
    }

    @Override
    public void getAuthenticatedProfile(GetProfileCallback callback) {
        if (!isUserAuthenticated()) {
            callback.onProfileLoadedError(UserError.NOT_AUTHENTICATED, 401);
        } else if (cachedProfile != null) {
            callback.onProfileLoaded(cachedProfile);
        } else {
            // profileCallback stores the answer, so the next call is served from the cache.
            dcpService.getProfile().enqueue(profileCallback(callback));
        }
    }

    @Override
    public void updateProfile(Profile profile, GetProfileCallback callback) {
        // The server's answer replaces the cached profile, just as a read does.
        dcpService.updateProfile(ProfileMapper.transformToDcpProfile(profile)).enqueue(profileCallback(callback));
    }

    @Override
    public void invalidCache(GenericCallback callback) {
        // Unlike invalidateProfileCache, this reports success to the caller at once; neither one
        // makes a request.
        cachedProfile = null;
        callback.onSuccess();
    }

    /**
     * The household or its products changed on the server: the profile is read again next time.
     */
    public void invalidateProfileCache() {
        cachedProfile = null;
    }

    private RemoteCallback<DcpProfile> profileCallback(GetProfileCallback callback) {
        return new RemoteCallback<DcpProfile>() {
            @Override
            protected void onSuccess(int httpCode, DcpProfile body) {
                cachedProfile = ProfileMapper.transform(body);
                callback.onProfileLoaded(cachedProfile);
            }

            @Override
            protected void onError(GSNetworkError error) {
                callback.onProfileLoadedError(RemoteCallback.toUserError(error), RemoteCallback.toHttpCode(error));
            }
        };
    }

    /**
     * Builds the form body for sign-up and sign-in; clientId comes from the configuration and is
     * null when it was never set.
     */
    private Map<String, String> credentials(String email, String password) {
        Map<String, String> credentials = new HashMap<>();
        credentials.put("email", email);
        credentials.put("password", password);
        credentials.put("clientId", configuration.getClientId());
        // The account service is asked for the brand, market and language of the configuration.
        credentials.put("brand", rcuApi.getBrand() != null ? rcuApi.getBrand() : configuration.getBrand());
        credentials.put("market", rcuApi.getMarket());
        credentials.put("lang", rcuApi.getLang());
        credentials.put("profilePerimeter", rcuApi.getProfilePerimeter());
        return credentials;
    }

    private RemoteCallback<Map<String, String>> sessionCallback(UserCallback callback) {
        return new RemoteCallback<Map<String, String>>() {
            @Override
            protected void onSuccess(int httpCode, Map<String, String> body) {
                // If the answer has no accessToken, putString with null removes the key, so the
                // user stays unauthenticated even though onSuccess is called.
                session.edit()
                        .putString(KEY_ACCESS_TOKEN, body.get("accessToken"))
                        .putString(KEY_ACCOUNT_ID, body.get("accountId"))
                        .apply();
                // A profile cached for an earlier account must not be served after a new sign-in.
                cachedProfile = null;
                callback.onSuccess();
            }

            @Override
            protected void onError(GSNetworkError error) {
                callback.onError(RemoteCallback.toUserError(error), RemoteCallback.toHttpCode(error));
            }
        };
    }
}
