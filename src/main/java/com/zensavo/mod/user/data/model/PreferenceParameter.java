/*
 * Realm object for one preference parameter. Its key is fixed by the constructor, as there is no
 * setter, and the empty constructor is there for Realm.
 */
package com.zensavo.mod.user.data.model;

import io.realm.RealmObject;

/**
 * One parameter of a preference, holding a text or a number.
 */
public class PreferenceParameter extends RealmObject {

    private String key;
    private String stringValue;
    /**
     * Boxed, so null can mean the parameter carries no number.
     */
    private Double numericValue;

    public PreferenceParameter() {
    }

    public PreferenceParameter(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public Double getNumericValue() {
        return numericValue;
    }

    public void setNumericValue(Double numericValue) {
        this.numericValue = numericValue;
    }
}
