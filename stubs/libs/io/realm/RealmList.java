/*
 * STAND-IN for Realm Java's io.realm.RealmList (io.realm:realm-android-library, which cannot run on
 * the JVM): the list type of the stored classes' to-many fields, a plain list here.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }

    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(0);
    }
}
