/*
 * Gson model of a secondary market, bound to the JSON keys name and reference_market: its own name
 * and the name of the market whose settings serve it. A key missing from the JSON leaves its field
 * null.
 */
package com.zensavo.bodypartner.legacy.dcp.models;

import com.google.gson.annotations.SerializedName;

/**
 * A country served through another market's settings.
 */
public class SecondaryMarket {

    @SerializedName("name")
    private String name;
    @SerializedName("reference_market")
    private String referenceMarket;

    public String getName() {
        return name;
    }

    public String getReferenceMarket() {
        return referenceMarket;
    }
}
