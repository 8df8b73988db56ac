package com.zensavo.mod.user.data.model;

import io.realm.RealmObject;

/**
 * A DCP identifier: the system that issued it and the identifier in that system.
 */
public class CoupleID extends RealmObject {

    private String sourceSystem;
    private String functionalId;

    public CoupleID() {
    }

    public CoupleID(String sourceSystem, String functionalId) {
        this.sourceSystem = sourceSystem;
        this.functionalId = functionalId;
    }

    public String getSourceSystem() {
        return sourceSystem;
    }

    public String getFunctionalId() {
        return functionalId;
    }
}
