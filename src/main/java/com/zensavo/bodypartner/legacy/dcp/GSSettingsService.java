/*
 * Builds a GSSettingsInterface from a base URL and a routing key, using the user module's
 * converter factory and a dedicated OkHttp client. Both timeouts come from the dcp_timeout_in_secs
 * integer resource, read through BodyPartnerApp.bodyPartnerAppContext, which therefore must be set
 * before create is called. Each create call builds a new client and a new service instance.
 */
package com.zensavo.bodypartner.legacy.dcp;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.mod.user.data.remote.interceptors.HeaderInterceptor;
import com.zensavo.mod.user.data.remote.interceptors.ResponseInterceptor;

import java.util.concurrent.TimeUnit;

import kotlin.Lazy;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class GSSettingsService {
    public static GSSettingsInterface create(String baseUrl, String routingKey) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GSUserManager.getInstance().getConverterFactory())
                .client(getOkHttpClient(routingKey))
                .build()
                .create(GSSettingsInterface.class);
    }

    private static OkHttpClient getOkHttpClient(String routingKey) {
        return new OkHttpClient.Builder()
                .connectTimeout(BodyPartnerApp.bodyPartnerAppContext.getResources().getInteger(R.integer.dcp_timeout_in_secs), TimeUnit.SECONDS)
                .readTimeout(BodyPartnerApp.bodyPartnerAppContext.getResources().getInteger(R.integer.dcp_timeout_in_secs), TimeUnit.SECONDS)
                .addInterceptor(new ResponseInterceptor(new Lazy<GSUserManager>() {
                    @Override
                    public GSUserManager getValue() {
                        return GSUserManager.getInstance();
                    }

                    @Override
                    public boolean isInitialized() {
                        return GSUserManager.isInitialized();
                    }
                }))
                .addInterceptor(new HeaderInterceptor(routingKey, true))
                .build();
    }
}
