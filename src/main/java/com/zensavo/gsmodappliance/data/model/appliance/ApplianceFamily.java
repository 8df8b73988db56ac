package com.zensavo.gsmodappliance.data.model.appliance;

import io.realm.RealmObject;

/**
 * The family an appliance belongs to, such as the scales.
 */
public class ApplianceFamily extends RealmObject {

    private String id;

    public String getId() {
        return id;
    }
}
