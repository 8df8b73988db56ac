/*
 * Configuration of the appliance module, held in final fields and made through ApplianceBuilder.
 * The builder's constructor takes the base URL, brand, market and language. The HTTP client comes
 * through an optional setter, and build copies all of these values into a new config.
 */
package com.zensavo.gsmodappliance.api;

import okhttp3.OkHttpClient;

/**
 * Configuration of the appliance module: where the catalogue is read and for which brand, market
 * and language.
 */
public class ApplianceModuleConfig {

    private final String mBaseUrl;
    private final String mBrand;
    private final String mMarket;
    private final String mLang;
    private final OkHttpClient mOkHttpClient;

    private ApplianceModuleConfig(ApplianceBuilder builder) {
        mBaseUrl = builder.mBaseUrl;
        mBrand = builder.mBrand;
        mMarket = builder.mMarket;
        mLang = builder.mLang;
        mOkHttpClient = builder.mOkHttpClient;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public String getBrand() {
        return mBrand;
    }

    public String getMarket() {
        return mMarket;
    }

    public String getLang() {
        return mLang;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public static class ApplianceBuilder {

        private final String mBaseUrl;
        private final String mBrand;
        private final String mMarket;
        private final String mLang;
        /**
         * This is the only field that is not final. It stays null unless setOkHttpClient is
         * called, and build copies it as it is.
         */
        private OkHttpClient mOkHttpClient;

        /**
         * The api key is not kept: the client given to {@link #setOkHttpClient} sends it.
         */
        public ApplianceBuilder(String baseUrl, String brand, String market, String lang, String apiKey) {
            mBaseUrl = baseUrl;
            mBrand = brand;
            mMarket = market;
            mLang = lang;
        }

        public ApplianceBuilder setOkHttpClient(OkHttpClient okHttpClient) {
            mOkHttpClient = okHttpClient;
            return this;
        }

        /**
         * Each call builds a new config from the builder's current values. A later setOkHttpClient
         * therefore does not change a config that is already built.
         */
        public ApplianceModuleConfig build() {
            return new ApplianceModuleConfig(this);
        }
    }
}
