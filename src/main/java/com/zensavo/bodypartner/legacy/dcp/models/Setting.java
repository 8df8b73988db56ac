package com.zensavo.bodypartner.legacy.dcp.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings that allow customizing the app regarding the current market.
 */
public class Setting {

    //===============================================================
    // BEAN VARIABLES
    //===============================================================

    @SerializedName("default_market")
    private String defaultMarket = null;
    /**
     * Gson creates this object through the no-argument constructor, which is what runs these
     * initializers. If only constructors with arguments existed, Gson would skip them and the
     * lists could be null.
     */
    @SerializedName("markets")
    private List<Market> markets = new ArrayList<>(); // to have a default value to avoid NullPointerException if no data reaches this object.
    @SerializedName("secondary_markets")
    private List<SecondaryMarket> secondaryMarkets = new ArrayList<>(); // to have a default value to avoid NullPointerException if no data reaches this object.

    //===============================================================
    // GETTERS AND SETTERS
    //===============================================================

    Setting() {
    }


    /**
     * Null when the JSON has no default_market key.
     */
    public String getDefaultMarket() {
        return defaultMarket;
    }

    public void setDefaultMarket(String defaultMarket) {
        this.defaultMarket = defaultMarket;
    }

    public List<Market> getMarkets() {
        return markets;
    }

    /**
     * Accepts null, which replaces the empty-list default.
     */
    public void setMarkets(List<Market> markets) {
        this.markets = markets;
    }

    public List<SecondaryMarket> getSecondaryMarkets() {
        return secondaryMarkets;
    }

    public void setSecondaryMarkets(List<SecondaryMarket> secondaryMarkets) {
        this.secondaryMarkets = secondaryMarkets;
    }

}
