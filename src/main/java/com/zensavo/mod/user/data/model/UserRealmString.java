package com.zensavo.mod.user.data.model;

import io.realm.RealmObject;
import io.realm.com_zensavo_mod_user_data_model_UserRealmStringRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/** Wrapper class needed by Realm to return list of strings which are not part of a table **/
public class UserRealmString extends RealmObject
        implements com_zensavo_mod_user_data_model_UserRealmStringRealmProxyInterface {

    /**
     * The single wrapped value; it may be null.
     */
    private String val;

    /**
     * Realm needs this no-arg constructor. Only proxy subclasses bind an object context here.
     */
    public UserRealmString() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getVal() {
        return realmGet$val();
    }

    public void setVal(String val) {
        realmSet$val(val);
    }

    @Override
    public String realmGet$val() {
        return val;
    }

    @Override
    public void realmSet$val(String val) {
        this.val = val;
    }
}
