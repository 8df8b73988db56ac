/*
 * STAND-IN for Realm Java's io.realm.RealmResults (io.realm:realm-android-library, which cannot run on
 * the JVM): the objects a query found in the in-memory store of Realm.java.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {

    private final List<E> objects;
    private final boolean async;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();

    RealmResults(List<E> objects, boolean async) {
        this.objects = objects;
        this.async = async;
    }

    @Override
    public E get(int index) {
        return objects.get(index);
    }

    @Override
    public int size() {
        return objects.size();
    }

    public E first() {
        if (objects.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return objects.get(0);
    }

    /**
     * Results of findAllAsync() are delivered to the listener once loaded, on this thread's looper
     * (at once where the thread has none).
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
        if (async) {
            Runnable deliver = () -> {
                if (listeners.contains(listener)) {
                    listener.onChange(this);
                }
            };
            if (Looper.myLooper() != null) {
                new Handler(Looper.myLooper()).post(deliver);
            } else {
                deliver.run();
            }
        }
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }
}
