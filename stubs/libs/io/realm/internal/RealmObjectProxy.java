/*
 * STAND-IN for Realm's io.realm.internal.RealmObjectProxy (io.realm:realm-android-library): the type
 * of the generated proxy subclasses. The in-memory store of Realm.java makes no proxies, so the
 * models' "instanceof RealmObjectProxy" checks stay false.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
