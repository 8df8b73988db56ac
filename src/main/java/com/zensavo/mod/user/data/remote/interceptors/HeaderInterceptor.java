/*
 * Adds the API key and a JSON Accept header to each request that goes through the OkHttp client.
 * It also adds a bearer Authorization header when built with withUserToken and a token is
 * available.
 */
package com.zensavo.mod.user.data.remote.interceptors;

import com.zensavo.mod.user.api.GSUserManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the DCP API key to every request and, when asked to, the signed-in user's token.
 */
public class HeaderInterceptor implements Interceptor {

    public static final String API_KEY_HEADER = "apikey";

    private final String apiKey;
    private final boolean withUserToken;

    public HeaderInterceptor(String apiKey, boolean withUserToken) {
        this.apiKey = apiKey;
        this.withUserToken = withUserToken;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder()
                .header(API_KEY_HEADER, apiKey)
                .header("Accept", "application/json");
        // isInitialized is checked first so getInstance is not reached before the manager exists.
        // A null token sends the request without Authorization rather than with an empty bearer.
        String token = withUserToken && GSUserManager.isInitialized() ? GSUserManager.getInstance().getAccessToken() : null;
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
        return chain.proceed(builder.build());
    }
}
