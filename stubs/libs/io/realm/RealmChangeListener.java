/*
 * STAND-IN for Realm Java's io.realm.RealmChangeListener (io.realm:realm-android-library, which cannot
 * run on the JVM).
 */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
