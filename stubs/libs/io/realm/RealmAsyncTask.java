/*
 * STAND-IN for Realm Java's io.realm.RealmAsyncTask (io.realm:realm-android-library, which cannot run
 * on the JVM): what executeTransactionAsync returns.
 */
package io.realm;

public interface RealmAsyncTask {
    void cancel();

    boolean isCancelled();
}
