package com.zensavo.mod.user.data.remote.interceptors;

import com.zensavo.mod.user.api.GSUserManager;

import java.io.IOException;

import kotlin.Lazy;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

/**
 * Maps the DCP's refusal of the user's token (401 on a call that carried it) to the end of the
 * session, so that the module reports the user as no longer authenticated.
 */
public class ResponseInterceptor implements Interceptor {

    private final Lazy<GSUserManager> userManager;

    public ResponseInterceptor(Lazy<GSUserManager> userManager) {
        this.userManager = userManager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // The request as sent, with the headers the interceptors after this one added.
        Request sent = response.request();
        if (response.code() == 401 && sent.header("Authorization") != null && userManager.isInitialized()) {
            Timber.w("Session refused by %s", sent.url());
            userManager.getValue().logout();
        }
        return response;
    }
}
