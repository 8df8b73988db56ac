package com.zensavo.mod.content.data.model;

import io.realm.RealmObject;

/**
 * A string kept in a Realm list, such as the id of an appliance a content is about.
 */
public class RealmString extends RealmObject {

    private String value;

    public RealmString() {
    }

    public RealmString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
