/*
 * STAND-IN for the interface that Realm's annotation processor generates for
 * com.zensavo.mod.user.data.model.RootHousehold (io.realm:realm-annotations-processor), which the model implements.
 */
package io.realm;

import com.zensavo.mod.user.data.model.Household;

public interface com_zensavo_mod_user_data_model_RootHouseholdRealmProxyInterface {
    Household realmGet$household();

    void realmSet$household(Household household);
}
