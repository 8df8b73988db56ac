/*
 * Immutable settings object made through its nested Builder. The Builder's constructor takes the
 * five required values, its three setters add the optional client, API version and event
 * collector, and build() copies everything into the final fields. The getters return the values as
 * stored without any check, so an optional value that was never set reads as null.
 */
package com.zensavo.modcore;

import com.zensavo.modeventcollector.GSEventCollector;

import okhttp3.OkHttpClient;

/**
 * Configuration shared by the modules that talk to the DCP (content, SAV): where the services are,
 * for which brand, market and language, with which key, client and event collector.
 */
public class GSModuleConfig {

    private final String environmentUrl;
    private final String brand;
    private final String market;
    private final String lang;
    private final String apiKey;
    private final OkHttpClient okHttpClient;
    private final String apiVersion;
    private final GSEventCollector eventCollector;

    /**
     * The constructor is private, so instances come only from Builder.build(). Each field is
     * copied once, so later setter calls on the same Builder leave an already built config
     * unchanged.
     */
    private GSModuleConfig(Builder builder) {
        environmentUrl = builder.environmentUrl;
        brand = builder.brand;
        market = builder.market;
        lang = builder.lang;
        apiKey = builder.apiKey;
        okHttpClient = builder.okHttpClient;
        apiVersion = builder.apiVersion;
        eventCollector = builder.eventCollector;
    }

    public String getEnvironmentUrl() {
        return environmentUrl;
    }

    public String getBrand() {
        return brand;
    }

    public String getMarket() {
        return market;
    }

    public String getLang() {
        return lang;
    }

    public String getApiKey() {
        return apiKey;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public String getAPIVersion() {
        return apiVersion;
    }

    public GSEventCollector getEventCollector() {
        return eventCollector;
    }

    /**
     * The required values sit in final fields set by the constructor. The optional ones stay null
     * until their setter runs.
     */
    public static class Builder {
        private final String environmentUrl;
        private final String brand;
        private final String market;
        private final String lang;
        private final String apiKey;
        private OkHttpClient okHttpClient;
        private String apiVersion;
        private GSEventCollector eventCollector;

        public Builder(String environmentUrl, String brand, String market, String lang, String apiKey) {
            this.environmentUrl = environmentUrl;
            this.brand = brand;
            this.market = market;
            this.lang = lang;
            this.apiKey = apiKey;
        }

        /**
         * Each setter returns the Builder itself, so calls can be chained before build().
         */
        public Builder setOkHttpClient(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }

        public Builder setAPIVersion(String apiVersion) {
            this.apiVersion = apiVersion;
            return this;
        }

        public Builder setEventCollector(GSEventCollector eventCollector) {
            this.eventCollector = eventCollector;
            return this;
        }

        /**
         * This may be called more than once, and each call returns a new config holding the
         * Builder's current values.
         */
        public GSModuleConfig build() {
            return new GSModuleConfig(this);
        }
    }
}
