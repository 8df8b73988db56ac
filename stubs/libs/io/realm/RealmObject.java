/*
 * STAND-IN for Realm Java's io.realm.RealmObject (io.realm:realm-android-library, which cannot run on
 * the JVM): base of the stored classes; an object stored by Realm.java knows its store, so that
 * deleteFromRealm() removes it.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {

    /** The store holding this object, or null while it is unmanaged. */
    transient Realm.Store store;

    public RealmObject() {
    }

    /** Removes this stored object from its store; only inside a write transaction. */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("This object is not managed by a Realm.");
        }
        store.checkInTransaction();
        store.remove(this);
        store = null;
    }
}
