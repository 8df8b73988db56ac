package com.zensavo.gsmodappliance.data.model.appliance;

import io.realm.RealmObject;

/**
 * A capability of an appliance, such as a body metric it measures.
 */
public class ApplianceClassification extends RealmObject {

    private String id;

    public String getId() {
        return id;
    }
}
