/*
 * STAND-IN for the interface that Realm's annotation processor generates for
 * com.zensavo.mod.user.data.model.UserRealmString (io.realm:realm-annotations-processor), which the model implements.
 */
package io.realm;

public interface com_zensavo_mod_user_data_model_UserRealmStringRealmProxyInterface {
    String realmGet$val();

    void realmSet$val(String val);
}
