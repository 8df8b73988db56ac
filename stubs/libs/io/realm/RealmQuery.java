/*
 * STAND-IN for Realm Java's io.realm.RealmQuery (io.realm:realm-android-library, which cannot run on
 * the JVM): filters and sorts the objects of one class in the in-memory store of Realm.java.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    private Comparator<E> order;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return filter(fieldName, value);
    }

    private RealmQuery<E> filter(String fieldName, Object value) {
        Realm.field(clazz, fieldName);
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    /** Nulls come first in ascending order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Realm.field(clazz, fieldName);
        Comparator<E> ascending = (a, b) -> {
            Comparable left = (Comparable) Realm.read(a, fieldName);
            Comparable right = (Comparable) Realm.read(b, fieldName);
            return left == null ? (right == null ? 0 : -1) : right == null ? 1 : left.compareTo(right);
        };
        order = sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending;
        return this;
    }

    /**
     * The list is filled once, when this is called, so unlike Realm's live results of findAll it
     * does not change when objects are written to the store later.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(run());
    }

    /** The query runs when its results are delivered to their change listener, as Realm loads them. */
    public RealmResults<E> findAllAsync() {
        return new RealmResults<>(this::run);
    }

    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    private List<E> run() {
        List<E> found = new ArrayList<>();
        for (E object : realm.objects(clazz)) {
            boolean matches = true;
            for (int i = 0; i < fields.size() && matches; i++) {
                matches = Objects.equals(Realm.read(object, fields.get(i)), values.get(i));
            }
            if (matches) {
                found.add(object);
            }
        }
        if (order != null) {
            found.sort(order);
        }
        return found;
    }
}
