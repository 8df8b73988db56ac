package com.zensavo.mod.user.api.extra;

import android.content.SharedPreferences;

/**
 * The account (RCU) side of the session: the signed-in account, and the brand, market, language and
 * profile perimeter the account service is asked for.
 */
public class RcuApi {

    private final SharedPreferences session;
    private String brand;
    private String market;
    private String lang;
    private String profilePerimeter;

    public RcuApi(SharedPreferences session) {
        this.session = session;
    }

    /**
     * Null when nobody is signed in.
     */
    public String getAccountId() {
        return session.getString("account_id", null);
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getProfilePerimeter() {
        return profilePerimeter;
    }

    public void setProfilePerimeter(String profilePerimeter) {
        this.profilePerimeter = profilePerimeter;
    }
}
