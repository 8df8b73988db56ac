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
import java.util.function.Supplier;

public class RealmResults<E> extends AbstractList<E> {

    private List<E> objects = new ArrayList<>();
    private final Supplier<List<E>> asyncQuery;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();

    RealmResults(List<E> objects) {
        this.objects = objects;
        this.asyncQuery = null;
    }

    /** Results of a query run when they are delivered, as an asynchronous query loads later. */
    RealmResults(Supplier<List<E>> asyncQuery) {
        this.asyncQuery = asyncQuery;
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
     * Results of findAllAsync() are loaded and delivered to the listener on this thread's looper
     * (at once where the thread has none).
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
        if (asyncQuery != null) {
            Runnable deliver = () -> {
                if (listeners.contains(listener)) {
                    objects = asyncQuery.get();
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
