/*
 * Wraps one classification string as a Realm object; the empty constructor lets Realm create
 * instances.
 */
package com.zensavo.mod.user.data.model;

import io.realm.RealmObject;

public class Classification extends RealmObject {

    private String value;

    public Classification() {
    }

    public Classification(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
