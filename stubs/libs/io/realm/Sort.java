/*
 * STAND-IN for Realm Java's io.realm.Sort (io.realm:realm-android-library, which cannot run on the
 * JVM).
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
