package com.zensavo.mod_android_sav.api.beans;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An after-sales (SAV) page, as the cloud sends it and as the module keeps it.
 */
public class SavObjects extends RealmObject {

    @PrimaryKey
    private String id;
    private String title;
    private String body;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
