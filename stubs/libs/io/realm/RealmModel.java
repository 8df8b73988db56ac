/*
 * STAND-IN for Realm Java's io.realm.RealmModel (io.realm:realm-android-library, which cannot run on
 * the JVM): the marker of the classes the in-memory store of Realm.java keeps.
 */
package io.realm;

public interface RealmModel {
}
