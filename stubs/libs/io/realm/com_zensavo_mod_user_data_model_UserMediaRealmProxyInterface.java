/*
 * STAND-IN for the interface that Realm's annotation processor generates for
 * com.zensavo.mod.user.data.model.UserMedia (io.realm:realm-annotations-processor), which the model implements.
 */
package io.realm;

public interface com_zensavo_mod_user_data_model_UserMediaRealmProxyInterface {
    String realmGet$key();

    void realmSet$key(String key);

    String realmGet$type();

    void realmSet$type(String type);

    String realmGet$original();

    void realmSet$original(String original);

    String realmGet$thumbnail();

    void realmSet$thumbnail(String thumbnail);
}
