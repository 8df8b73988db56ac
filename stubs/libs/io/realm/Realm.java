/*
 * STAND-IN for Realm Java's io.realm.Realm (io.realm:realm-android-library, served but unable to run
 * on the JVM: its native library is built for Android only). A small in-memory store per
 * configuration name: copies of the objects given to it, kept by class, replaced by primary key,
 * queried and sorted by RealmQuery, written in transactions that a cancel rolls back.
 * Nested objects are kept inside their parent only.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {

    private static final Map<String, Store> STORES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    /** The objects of one configuration name; one writer at a time. */
    static final class Store {
        final ReentrantLock writer = new ReentrantLock();
        final Map<Class<?>, List<Object>> tables = new HashMap<>();
        Map<Class<?>, List<Object>> beforeTransaction;
        long schemaVersion;

        synchronized List<Object> table(Class<?> clazz) {
            return tables.computeIfAbsent(clazz, key -> new ArrayList<>());
        }

        synchronized void remove(Object object) {
            List<Object> table = table(object.getClass());
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == object) {
                    table.remove(i);
                    return;
                }
            }
        }

        void checkInTransaction() {
            if (!writer.isHeldByCurrentThread()) {
                throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
            }
        }
    }

    private final Store store;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    /**
     * The context is ignored here, null included, whereas Realm rejects a null context and uses
     * the context to place its files.
     */
    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    /** A schema version other than the stored one wipes the store, or is refused without deleteRealmIfMigrationNeeded. */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Store store = STORES.get(configuration.name);
        if (store == null) {
            store = new Store();
            store.schemaVersion = configuration.schemaVersion;
            STORES.put(configuration.name, store);
        } else if (store.schemaVersion != configuration.schemaVersion) {
            if (!configuration.deleteRealmIfMigrationNeeded) {
                // Only the schema version is compared, and a mismatch throws IllegalStateException
                // here, whereas Realm checks the model schema itself and throws
                // RealmMigrationNeededException.
                throw new IllegalStateException("Migration is required for " + configuration.name);
            }
            synchronized (store) {
                store.tables.clear();
            }
            store.schemaVersion = configuration.schemaVersion;
        }
        // Each call gives a fresh instance that any thread may use, unlike Realm, which caches
        // instances per thread and refuses use from another thread.
        return new Realm(store);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        // The lock is reentrant, so a nested beginTransaction on the same thread succeeds here and
        // retakes the snapshot, where Realm throws IllegalStateException.
        store.writer.lock();
        synchronized (store) {
            store.beforeTransaction = new HashMap<>();
            for (Map.Entry<Class<?>, List<Object>> table : store.tables.entrySet()) {
                store.beforeTransaction.put(table.getKey(), new ArrayList<>(table.getValue()));
            }
        }
    }

    public void commitTransaction() {
        store.checkInTransaction();
        store.beforeTransaction = null;
        store.writer.unlock();
    }

    /** Puts back the objects stored before beginTransaction(). */
    public void cancelTransaction() {
        store.checkInTransaction();
        synchronized (store) {
            store.tables.clear();
            store.tables.putAll(store.beforeTransaction);
        }
        store.beforeTransaction = null;
        store.writer.unlock();
    }

    public boolean isInTransaction() {
        return store.writer.isHeldByCurrentThread();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /** Runs the transaction at once, then the callback that fits its outcome. */
    public RealmAsyncTask executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
            Transaction.OnError onError) {
        checkOpen();
        Realm background = new Realm(store);
        Throwable failure = null;
        try {
            background.executeTransaction(transaction);
        } catch (RuntimeException | Error e) {
            failure = e;
        } finally {
            background.close();
        }
        if (failure == null && onSuccess != null) {
            onSuccess.onSuccess();
        } else if (failure != null && onError != null) {
            onError.onError(failure);
        }
        // The transaction has already run on the calling thread, so cancel does nothing and
        // isCancelled is always false, whereas Realm runs it on a background thread and can cancel
        // it.
        return new RealmAsyncTask() {
            @Override
            public void cancel() {
            }

            @Override
            public boolean isCancelled() {
                return false;
            }
        };
    }

    public void delete(Class<? extends RealmModel> clazz) {
        store.checkInTransaction();
        synchronized (store) {
            store.table(clazz).clear();
        }
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(put(object, false));
        }
        return stored;
    }

    /**
     * A class without a primary key is simply added here, whereas Realm's copyToRealmOrUpdate
     * throws IllegalArgumentException for it.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return put(object, true);
    }

    public void insertOrUpdate(RealmModel object) {
        put(object, true);
    }

    /** A detached copy: changing it does not touch the store. */
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        // Any object is copied here, managed or not, whereas Realm throws IllegalArgumentException
        // for an unmanaged object.
        checkOpen();
        return copy(realmObject, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Closing in a transaction cancels it. */
    @Override
    public void close() {
        if (!closed && isInTransaction()) {
            cancelTransaction();
        }
        closed = true;
    }

    @SuppressWarnings("unchecked")
    <E> List<E> objects(Class<E> clazz) {
        checkOpen();
        synchronized (store) {
            return new ArrayList<>((List<E>) store.table(clazz));
        }
    }

    private <E extends RealmModel> E put(E object, boolean update) {
        checkOpen();
        store.checkInTransaction();
        E stored = copy(object, new IdentityHashMap<>());
        synchronized (store) {
            List<Object> table = store.table(stored.getClass());
            Field key = primaryKey(stored.getClass());
            for (int i = 0; key != null && i < table.size(); i++) {
                if (Objects.equals(read(table.get(i), key.getName()), read(stored, key.getName()))) {
                    if (!update) {
                        // Realm throws RealmPrimaryKeyConstraintException for a duplicate primary
                        // key rather than IllegalArgumentException.
                        throw new IllegalArgumentException("Primary key value already exists: " + read(stored, key.getName()));
                    }
                    table.remove(i);
                    break;
                }
            }
            table.add(stored);
        }
        if (stored instanceof RealmObject) {
            ((RealmObject) stored).store = store;
        }
        // The caller gets the stored instance itself, a plain object whose fields can be set
        // outside a transaction, unlike a managed Realm object.
        return stored;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    // ---- reflection over the stored classes' fields

    static Field field(Class<?> clazz, String name) {
        for (Class<?> type = clazz; type != null && type != RealmObject.class; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Object read(Object object, String fieldName) {
        try {
            return field(object.getClass(), fieldName).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> type = clazz; type != null && type != RealmObject.class && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /** A copy of the object and of the stored objects and lists it holds. */
    @SuppressWarnings("unchecked")
    private static <E> E copy(E source, Map<Object, Object> copies) {
        if (copies.containsKey(source)) {
            return (E) copies.get(source);
        }
        try {
            Constructor<?> constructor = source.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E target = (E) constructor.newInstance();
            copies.put(source, target);
            for (Field field : fields(source.getClass())) {
                field.set(target, copyValue(field.get(source), copies));
            }
            return target;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Realm cannot copy " + source.getClass().getName(), e);
        }
    }

    private static Object copyValue(Object value, Map<Object, Object> copies) {
        if (value instanceof RealmModel) {
            return copy(value, copies);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (RealmList<?>) value) {
                list.add(element instanceof RealmModel ? copy(element, copies) : element);
            }
            return list;
        }
        return value;
    }
}
