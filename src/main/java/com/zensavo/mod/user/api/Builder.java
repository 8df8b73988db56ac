/*
 * Collects the user module's settings and hands them to GSUserManager, which build() creates from
 * it. The constructor takes what every configuration needs; the optional setters return the
 * builder so they can be chained before build(). Most getters are package-private, so only code in
 * this package reads them. The manager keeps this object and exposes it through
 * getModuleConfiguration.
 */
package com.zensavo.mod.user.api;

import android.content.Context;

import com.zensavo.modeventcollector.GSEventCollector;

import okhttp3.OkHttpClient;

/**
 * Configures the user module: the DCP it talks to, for which market, language and brand, and, in
 * RCU mode, the account service and where to send the user after a sign-in.
 */
public class Builder {

    private final Context context;
    private final String environmentUrl;
    private final String market;
    private final String lang;
    private final String apiKey;
    private final String brand;
    private final String userAgent;
    /**
     * Left at 0 when setActivityTheme is never called.
     */
    private int activityTheme;
    private GSEventCollector eventCollector;
    /**
     * When null, GSUserManager builds its own client with its response and header interceptors; a
     * client given here gets none of them, only the added User-Agent header.
     */
    private OkHttpClient okHttpClient;
    /**
     * A builder rather than a client: GSUserManager builds it for the account service, and without
     * it the account service shares the DCP client.
     */
    private OkHttpClient.Builder sfOkHttpClient;
    private String sfBaseUrl;
    private String clientId;
    private String successfulRegistrationRedirectionPath;
    private String failRegistrationRedirectionPath;

    public Builder(Context context, String environmentUrl, String market, String lang, String apiKey, String brand, String userAgent) {
        // Keeping the application context instead of the caller's means a Builder held by the
        // module singleton does not keep an activity alive.
        this.context = context.getApplicationContext();
        this.environmentUrl = environmentUrl;
        this.market = market;
        this.lang = lang;
        this.apiKey = apiKey;
        this.brand = brand;
        this.userAgent = userAgent;
    }

    public Builder setActivityTheme(int activityTheme) {
        this.activityTheme = activityTheme;
        return this;
    }

    public Builder setEventCollector(GSEventCollector eventCollector) {
        this.eventCollector = eventCollector;
        return this;
    }

    public Builder setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        return this;
    }

    public Builder setSFOkHttpClient(OkHttpClient.Builder sfOkHttpClient) {
        this.sfOkHttpClient = sfOkHttpClient;
        return this;
    }

    public Builder setSFBaseUrl(String sfBaseUrl) {
        this.sfBaseUrl = sfBaseUrl;
        return this;
    }

    public Builder setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public Builder setSuccessfulRegistrationRedirectionPath(String successfulRegistrationRedirectionPath) {
        this.successfulRegistrationRedirectionPath = successfulRegistrationRedirectionPath;
        return this;
    }

    public Builder setFailRegistrationRedirectionPath(String failRegistrationRedirectionPath) {
        this.failRegistrationRedirectionPath = failRegistrationRedirectionPath;
        return this;
    }

    /**
     * Accounts are held by the RCU account service when its address is given.
     */
    public boolean isRcuMode() {
        // An empty address still counts as RCU mode here, though GSUserManager then keeps account
        // calls on the DCP service.
        return sfBaseUrl != null;
    }

    public String getSuccessfulRegistrationRedirectionPath() {
        return successfulRegistrationRedirectionPath;
    }

    public String getFailRegistrationRedirectionPath() {
        return failRegistrationRedirectionPath;
    }

    Context getContext() {
        return context;
    }

    String getEnvironmentUrl() {
        return environmentUrl;
    }

    String getMarket() {
        return market;
    }

    String getLang() {
        return lang;
    }

    String getApiKey() {
        return apiKey;
    }

    String getBrand() {
        return brand;
    }

    String getUserAgent() {
        return userAgent;
    }

    public int getActivityTheme() {
        return activityTheme;
    }

    GSEventCollector getEventCollector() {
        return eventCollector;
    }

    OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    OkHttpClient.Builder getSFOkHttpClient() {
        return sfOkHttpClient;
    }

    String getSFBaseUrl() {
        return sfBaseUrl;
    }

    String getClientId() {
        return clientId;
    }

    public GSUserManager build() {
        // Each call creates a new manager and replaces the one GSUserManager.getInstance returns.
        return GSUserManager.initialize(this);
    }
}
