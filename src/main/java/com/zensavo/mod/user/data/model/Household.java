package com.zensavo.mod.user.data.model;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The authenticated profile's household and the products registered in it.
 */
public class Household extends RealmObject {

    private CoupleID identifier;
    private RealmList<Product> products = new RealmList<>();

    public CoupleID getIdentifier() {
        return identifier;
    }

    public RealmList<Product> getProducts() {
        return products;
    }
}
