package com.zensavo.mod.user.data.model;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * One DCP preference of a user (SIL_WEIGHT_UNIT, SIL_DEVICE_NICKNAME...) and its parameters.
 */
public class Preference extends RealmObject {

    private String key;
    private RealmList<PreferenceParameter> parameters = new RealmList<>();

    public Preference() {
    }

    public Preference(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public RealmList<PreferenceParameter> getParameters() {
        return parameters;
    }
}
