/*
 * Wraps one excluded-food string as a Realm object; the empty constructor lets Realm create
 * instances.
 */
package com.zensavo.mod.user.data.model;

import io.realm.RealmObject;

public class ExcludedFood extends RealmObject {

    private String value;

    public ExcludedFood() {
    }

    public ExcludedFood(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
