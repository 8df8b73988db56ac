/*
 * STAND-IN for the interface that Realm's annotation processor generates for
 * com.zensavo.mod.user.data.model.SFAccount (io.realm:realm-annotations-processor), which the model implements.
 */
package io.realm;

public interface com_zensavo_mod_user_data_model_SFAccountRealmProxyInterface {
    String realmGet$firstName();

    void realmSet$firstName(String firstName);

    String realmGet$lastName();

    void realmSet$lastName(String lastName);

    String realmGet$nickname();

    void realmSet$nickname(String nickname);

    java.util.Date realmGet$birthDate();

    void realmSet$birthDate(java.util.Date birthDate);

    String realmGet$gender();

    void realmSet$gender(String gender);

    String realmGet$email();

    void realmSet$email(String email);

    java.util.Date realmGet$cacheDate();

    void realmSet$cacheDate(java.util.Date cacheDate);

    String realmGet$cachePolicyIdentifier();

    void realmSet$cachePolicyIdentifier(String cachePolicyIdentifier);
}
