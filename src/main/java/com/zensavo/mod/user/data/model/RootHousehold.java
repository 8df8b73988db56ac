/*
 * Realm-persisted holder of a single Household reference, with equality based on that reference.
 * The public accessors go through the realmGet$/realmSet$ pair, so a Realm-generated proxy
 * subclass that overrides the pair reads and writes stored data instead of the plain field.
 */
package com.zensavo.mod.user.data.model;

import io.realm.RealmObject;
import io.realm.com_zensavo_mod_user_data_model_RootHouseholdRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Objects;

public class RootHousehold extends RealmObject
        implements com_zensavo_mod_user_data_model_RootHouseholdRealmProxyInterface {

    private Household household;

    public RootHousehold() {
        // Only a Realm proxy subclass passes this test, and it binds itself to its Realm context
        // before any accessor runs.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Household getHousehold() {
        return realmGet$household();
    }

    public void setHousehold(Household household) {
        realmSet$household(household);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RootHousehold that = (RootHousehold) o;

        // Compares through realmGet$ rather than the field, so managed proxies compare their
        // stored households.
        return Objects.equals(realmGet$household(), that.realmGet$household());
    }

    @Override
    public int hashCode() {
        return Objects.hash(realmGet$household());
    }

    @Override
    public String toString() {
        return "RootHousehold{" +
                "\n\thousehold=" + realmGet$household() +
                '\'' +
                "\n}";
    }

    @Override
    public Household realmGet$household() {
        return household;
    }

    @Override
    public void realmSet$household(Household household) {
        this.household = household;
    }
}
