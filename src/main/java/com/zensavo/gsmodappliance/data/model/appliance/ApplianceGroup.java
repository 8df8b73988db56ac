package com.zensavo.gsmodappliance.data.model.appliance;

import io.realm.RealmObject;

/**
 * The group of an appliance, such as the scales or the measurers, with the name shown for it.
 */
public class ApplianceGroup extends RealmObject {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
