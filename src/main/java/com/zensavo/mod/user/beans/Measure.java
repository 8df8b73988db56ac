package com.zensavo.mod.user.beans;

import com.zensavo.mod.user.data.model.CoupleID;

import java.util.ArrayList;
import java.util.List;

/**
 * One DCP measure: its key (SIL_WEIGHT_BMI, SIL_WAIST...), when it was taken (milliseconds), the
 * profile it belongs to, the product that took it and its values.
 */
public class Measure {

    private CoupleID identifier;
    private String key;
    private long timestamp;
    private CoupleID profileId;
    private CoupleID product;
    private List<MeasureParameter> parameters = new ArrayList<>();

    public Measure(String key) {
        this.key = key;
    }

    public CoupleID getIdentifier() {
        return identifier;
    }

    public String getKey() {
        return key;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public CoupleID getProfileId() {
        return profileId;
    }

    public void setProfileId(CoupleID profileId) {
        this.profileId = profileId;
    }

    public CoupleID getProduct() {
        return product;
    }

    public void setProduct(CoupleID product) {
        this.product = product;
    }

    public List<MeasureParameter> getParameters() {
        return parameters;
    }
}
