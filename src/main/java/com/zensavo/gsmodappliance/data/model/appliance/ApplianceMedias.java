package com.zensavo.gsmodappliance.data.model.appliance;

import io.realm.RealmObject;

/**
 * The pictures of an appliance; thumbs holds a URL with a {size} placeholder.
 */
public class ApplianceMedias extends RealmObject {

    private String thumbs;

    public String getThumbs() {
        return thumbs;
    }
}
